package com.valberex.architecture.component.user;

import static com.valberex.architecture.component.network.StandInBackend.CHIP_A;
import static com.valberex.architecture.component.network.StandInBackend.CHIP_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.StandInBackend;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ValberexUserComponentTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Incremented by the re-authentication-failed handler that start installs; tests assert that
     * it stays 0 or reaches exactly 1.
     */
    private final AtomicInteger refusals = new AtomicInteger();

    /**
     * The account is always registered with "secret", so any other storedPassword makes the stored
     * credentials wrong; for example, "wrong" in the refusal test.
     */
    private ValberexUserComponent_ start(String email, String storedPassword, String chipId) throws Exception {
        backend.register(email, "secret", chipId);
        ValberexUserComponent_ component = backend.startWithStoredUser(email, storedPassword);
        component.setReauthenticationFailedHandler(refusals::incrementAndGet);
        return component;
    }

    /**
     * A non-null self URL shows that login finished and the user was fetched; later tests build
     * their requests from that URL.
     */
    private ValberexUserComponent_ loggedIn(String email) throws Exception {
        ValberexUserComponent_ component = start(email, "secret", null);
        backend.await(() -> UserModel_.getInstance_(backend.app).getSelfUrl() != null);
        return component;
    }

    @Test
    public void storedUserLogsInAgainAtStartAndGetsUserAndVehicle() throws Exception {
        start("ann@example.com", "secret", CHIP_A);
        // The user stored by the earlier run is there at once.
        assertEquals("ann@example.com", UserModel_.getInstance_(backend.app).getData().getEmail());
        // Vehicle data only arrives after login and the user fetch, and only because CHIP_A was
        // registered for this account.
        backend.await(UserVehicleModel_.getInstance_(backend.app)::isDataAvailable);

        assertNotNull(UserApiContextModel_.getInstance_(backend.app).getData().getLink("login"));
        assertNotNull(SessionModel_.getInstance_(backend.app).getData().getSessionId());
        assertTrue(UserModel_.getInstance_(backend.app).getSelfUrl().endsWith("/users/1"));
        assertEquals(CHIP_A, UserVehicleModel_.getInstance_(backend.app).getData().getChipId());
        assertEquals(0, refusals.get());
    }

    @Test
    public void refusedStoredCredentialsAtStartCallTheHandler() throws Exception {
        start("bob@example.com", "wrong", null);
        backend.await(() -> refusals.get() == 1);
        // After the refusal no session was ever stored.
        assertNull(SessionModel_.getInstance_(backend.app).getData());
    }

    @Test
    public void requestAnswered401IsResentWithTheNewSession() throws Exception {
        loggedIn("cid@example.com");
        // The request below is built after this point, so its headers carry "expired"; the
        // assertions then require the component to have replaced that id and resent the request.
        SessionModel_.getInstance_(backend.app).setData(new Gson().fromJson("{\"sessionId\":\"expired\"}", Session.class));
        AtomicReference<User> reply = new AtomicReference<>();
        GetRequest<User> request = new GetRequest<>(UserModel_.getInstance_(backend.app).getSelfUrl(), User.class,
                HeaderHelper_.getInstance_(backend.app).getHeaders(), reply::set, (error, requestError) -> { });
        VolleyHandler_.getInstance_(backend.app).getRequestQueue().add(request);

        backend.await(() -> reply.get() != null);
        String session = SessionModel_.getInstance_(backend.app).getData().getSessionId();
        assertNotEquals("expired", session);
        // The headers are read from the original request object, so the resend must update that
        // object's headers, under both session header names.
        assertEquals(session, request.getHeaders().get("X-Session-Id"));
        assertEquals(session, request.getHeaders().get("X-CM-Session-Id"));
        assertEquals("cid@example.com", reply.get().getEmail());
    }

    @Test
    public void refusedReloginAfter401CallsTheHandler() throws Exception {
        loggedIn("dan@example.com");
        // Changing the stored password makes the re-login after the 401 fail, which must reach the
        // refusal handler once.
        new UserPersistentStorage_(backend.app).edit().password().put("changed elsewhere").apply();
        SessionModel_.getInstance_(backend.app).setData(new Gson().fromJson("{\"sessionId\":\"expired\"}", Session.class));
        List<Object> errors = new ArrayList<>();
        VolleyHandler_.getInstance_(backend.app).getRequestQueue().add(new GetRequest<>(
                UserModel_.getInstance_(backend.app).getSelfUrl(), User.class, HeaderHelper_.getInstance_(backend.app).getHeaders(),
                user -> { }, (error, requestError) -> errors.addAll(Arrays.asList(error, requestError))));

        backend.await(() -> refusals.get() == 1);
        // The error listener is still called, with both of its arguments null.
        assertEquals(Arrays.asList(null, null), errors);
    }

    @Test
    public void pairingPutsTheUserAndTakesTheReply() throws Exception {
        ValberexUserComponent_ component = loggedIn("eve@example.com");
        // loggedIn registers the account with a null chip, so the user starts without a vehicle.
        assertNull(UserModel_.getInstance_(backend.app).getData().getVehicle());

        component.doPairVehicleRequest(CHIP_B);

        // The pairing reply fills both the user's vehicle and the vehicle model with CHIP_B.
        backend.await(UserVehicleModel_.getInstance_(backend.app)::isDataAvailable);
        assertEquals(CHIP_B, UserModel_.getInstance_(backend.app).getData().getVehicle().getChipId());
        assertEquals(CHIP_B, UserVehicleModel_.getInstance_(backend.app).getData().getChipId());
    }
}
