/*
 * Tests BaseRequest's error handling against the StandInBackend rule. Interceptors added with
 * addInterceptor are tried in the order added until one returns true. Errors that no interceptor
 * takes reach the request's error listener with the HTTP status and the server's message. Outcomes
 * are collected as strings in calls and compared once await sees the expected count.
 */
package com.valberex.architecture.component.network.network;

import static com.valberex.architecture.component.network.StandInBackend.CHIP_A;
import static org.junit.Assert.assertEquals;

import com.valberex.architecture.component.network.StandInBackend;
import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.user.repository.domain.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The plain Application means ValberexApplication's startup does not run, so only the beans the
 * test touches are created.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseRequestTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Filled from Volley callbacks, which run on the main looper while await idles it.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Success records the image link with everything up to "/vehicleconfig/" removed, leaving
     * "<chip id>/image"; failure records "status message".
     */
    private void getVehicleConfig(String chipId) throws InterruptedException {
        VolleyHandler_.getInstance_(backend.app).getRequestQueue().add(new GetRequest<>(
                backend.apiLink("vehicleconfig") + "/" + chipId, BaseDomain.class, new HashMap<>(),
                config -> calls.add(config.getLink("image").replaceAll(".*/vehicleconfig/", "")),
                (error, requestError) -> calls.add(requestError.getStatusCode() + " " + requestError.getMessage())));
    }

    @Test
    public void interceptorsAreAskedInOrderUntilOneTakesTheErrorOver() throws Exception {
        // add returns true and is negated, so the first interceptor records "first 404" and passes
        // the error on; the second returns true and takes it, so the third never runs.
        BaseRequest.addInterceptor((error, request, errorListener) -> !calls.add("first " + error.networkResponse.statusCode));
        BaseRequest.addInterceptor((error, request, errorListener) -> calls.add("second"));
        BaseRequest.addInterceptor((error, request, errorListener) -> calls.add("third"));

        getVehicleConfig("unknown");

        // Two entries are expected because the third interceptor is never asked.
        backend.await(() -> calls.size() == 2);
        assertEquals(List.of("first 404", "second"), calls);
    }

    @Test
    public void errorsNoInterceptorTakesReachTheListenerWithStatusAndMessage() throws Exception {
        getVehicleConfig(CHIP_A);
        getVehicleConfig("unknown");
        // register waits until the first registration succeeds, so the second with the same e-mail
        // gets 409.
        backend.register("gus@example.com", "secret", null);
        User again = new User();
        again.setEmail("gus@example.com");
        VolleyHandler_.getInstance_(backend.app).getRequestQueue().add(new PostRequest<>(
                backend.apiLink("register"), again, null, new HashMap<>(), response -> calls.add("registered"),
                (error, requestError) -> calls.add(requestError.getStatusCode() + " " + requestError.getMessage())));

        backend.await(() -> calls.size() == 3);
        // The three responses can arrive in any order, so they are sorted; CHIP_A starts with "0a"
        // and sorts before "404", and "404" before "409".
        calls.sort(null);
        assertEquals(List.of(CHIP_A + "/image", "404 Unknown chip id", "409 This e-mail is already registered"), calls);
    }
}
