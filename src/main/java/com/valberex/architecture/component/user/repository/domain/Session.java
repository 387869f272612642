package com.valberex.architecture.component.user.repository.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * The login's reply: the session id sent in the session headers, and the link to the session's
 * user.
 */
public class Session extends BaseDomain {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
