package com.valberex.architecture.component.network;

import com.valberex.architecture.component.user.repository.model.SessionModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the headers of a backend request: the session id under both session header names once a
 * session exists. Each call gives a new map that the request keeps.
 */
@EBean
public class HeaderHelper {

    @Bean
    SessionModel sessionModel;

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (sessionModel.isDataAvailable()) {
            headers.put("X-Session-Id", sessionModel.getData().getSessionId());
            headers.put("X-CM-Session-Id", sessionModel.getData().getSessionId());
        }
        return headers;
    }
}
