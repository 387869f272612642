/*
 * Gives each test a running BackendServer and an app whose singletons start afresh. before()
 * clears the singletons first and then starts the server on the port of api_root_url; after()
 * stops it. The helpers drive the app through the same requests its screens send: apiLink waits
 * for the API context, register posts a new user, and startWithStoredUser seeds storage and
 * restarts. Responses are delivered by Volley on the main looper, so each helper waits through
 * await, which idles that looper between checks.
 */
package com.valberex.architecture.component.network;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.BaseRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.notification.model.NotificationKeyModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.ValberexUserComponent_;
import com.valberex.architecture.component.user.repository.ValberexUserRepositoryComponent_;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Runs the backend stand-in on the port of api_root_url for each test, and starts the app's beans
 * afresh as a new process would.
 */
public class StandInBackend extends ExternalResource {
    /**
     * Chip ids the tests use; BaseRequestTest expects a vehicle config request for CHIP_A to
     * succeed.
     */
    public static final String CHIP_A = "0a1b2c3d4e5f";
    public static final String CHIP_B = "a1b2c3d4e5f6";

    /**
     * Public so tests can pass it to getInstance_ calls; set in before().
     */
    public Application app;
    private BackendServer server;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app is reset before the server starts, so no singleton from an earlier test is
        // reused.
        restartApp();
        // The port is parsed from the app's api_root_url string, so the server listens where the
        // app's requests are sent.
        server = new BackendServer(URI.create(app.getString(R.string.api_root_url)).getPort(), BackendServer.VEHICLES);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Drops every singleton bean and request interceptor; stored preferences stay. */
    public void restartApp() throws Exception {
        for (Class<?> bean : new Class<?>[] {ValberexUserComponent_.class, ValberexUserRepositoryComponent_.class,
                VolleyHandler_.class, UserApiContextModel_.class, NetworkStateModel_.class, SessionModel_.class,
                UserModel_.class, UserVehicleModel_.class, NotificationKeyModel_.class, VehicleCloudDataModel_.class}) {
            // Each companion holds its singleton in a private static instance_ field; nulling it
            // makes the next getInstance_ build a new instance.
            Field instance = bean.getDeclaredField("instance_");
            instance.setAccessible(true);
            // A VolleyHandler's request queue is stopped before it is dropped, so its dispatchers
            // do not keep delivering into the next test.
            if (instance.get(null) instanceof VolleyHandler) {
                ((VolleyHandler) instance.get(null)).getRequestQueue().stop();
            }
            instance.set(null, null);
        }
        // The interceptors are a static list on BaseRequest, so without clearing they would carry
        // over from test to test.
        Field interceptors = BaseRequest.class.getDeclaredField("interceptors");
        interceptors.setAccessible(true);
        ((List<?>) interceptors.get(null)).clear();
    }

    /** Runs the main looper, where Volley delivers, until the condition holds. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep, about ten seconds, idling the main looper each
        // round so Volley's callbacks run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A link of the API context, which the repository component loads from api_root_url. */
    public String apiLink(String rel) throws InterruptedException {
        // Creating the repository component starts the API context load that the next line waits
        // for.
        ValberexUserRepositoryComponent_.getInstance_(app);
        await(UserApiContextModel_.getInstance_(app)::isDataAvailable);
        return UserApiContextModel_.getInstance_(app).getData().getLink(rel);
    }

    /** Registers a user through the API context's register link, as the registering screen does. */
    public void register(String email, String password, String chipId) throws InterruptedException {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        // A null chipId registers a user without a vehicle.
        user.setVehicle(chipId == null ? null : new UserVehicle(chipId));
        AtomicBoolean registered = new AtomicBoolean();
        // Any error fails the test through fail(); success sets the flag that await watches.
        VolleyHandler_.getInstance_(app).getRequestQueue().add(new PostRequest<>(
                apiLink("register"), user, null, new HashMap<>(),
                response -> registered.set(true), (error, requestError) -> fail(requestError.getMessage())));
        await(registered::get);
    }

    /**
     * Stores the credentials and a user as an earlier run left them, then starts the user
     * components in the application's order (the API context is still loading then).
     */
    public ValberexUserComponent_ startWithStoredUser(String email, String password) throws Exception {
        // Credentials go into persistent storage, which restartApp leaves in place, before the
        // singletons are dropped.
        new UserPersistentStorage_(app).edit().username().put(email).password().put(password).apply();
        User stored = new User();
        stored.setEmail(email);
        UserModel_.getInstance_(app).setData(stored);
        restartApp();
        // The repository component is created before the user component; the returned component
        // may start before the API context has loaded.
        ValberexUserRepositoryComponent_.getInstance_(app);
        return ValberexUserComponent_.getInstance_(app);
    }
}
