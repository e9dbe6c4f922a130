/*
 * Runs the app's web client and real-time socket against the in-process stub server, under
 * Robolectric, and checks what the app produces: bus events, rows in its database and the saved
 * auth token. One server serves the whole class and is seeded with one user and one tag. Each test
 * registers a fresh Recorder on the app's event bus and unregisters it afterwards. Every call is
 * asynchronous, so each check first waits with await, and each test logs in itself because tests
 * share the server and the app's singletons.
 */
package com.daltetia.sdk.ws;

import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.events.DaltetiaEvent;
import com.daltetia.sdk.ws.model.ErrorResponse;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.stub.server.DaltetiaStubServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.daltetia.android.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The web client and the socket against the stand-in server (stubs/com/daltetia/stub/server).
 * Conscrypt is off: the socket client hands its SSL context to OkHttp, which reads the trust
 * manager out of the JDK's provider only (with --add-opens java.base/sun.security.ssl).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DaltetiaApiClientTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";
    /** MAC 10:20:30:40:50:60 as the app numbers it. */
    private static final long SERIAL = 163248648096L;

    private static DaltetiaStubServer server;

    /** Records what the app posts on its bus. */
    public static class Recorder {
        /**
         * Copy-on-write because events are added on whatever thread posts them, while the test
         * thread reads the list inside await.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLogin(LoginRequest event) {
            events.add(event);
        }

        @Subscribe
        public void onList(GetDaltetiaListRequest event) {
            events.add(event);
        }

        @Subscribe
        public void onRing(DaltetiaEvent event) {
            events.add(event);
        }

        <T> T last(Class<T> type) {
            // Walks from the end, so the newest matching event wins; null means none has arrived
            // yet, which the await conditions test for.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) {
                    return type.cast(events.get(i));
                }
            }
            return null;
        }
    }

    private final Recorder recorder = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Takes free ports and points the app at them through system properties before any test
        // calls the client.
        server = new DaltetiaStubServer().start().pointAppHere();
        server.addUser(EMAIL, PASSWORD, "Ann", "Bee");
        server.addTag(EMAIL, SERIAL, "00112233445566778899AABBCCDDEEFF", "Keys");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void register() {
        DaltetiaManager.eventBus.register(recorder);
    }

    @After
    public void unregister() {
        DaltetiaManager.eventBus.unregister(recorder);
    }

    private LoginRequest login(String password) throws Exception {
        // Cleared first so that last(LoginRequest) is the answer to this attempt, not one left
        // from an earlier test.
        recorder.events.clear();
        DaltetiaApiClient.getInstance().login(EMAIL, password);
        // A successful answer alone is not enough, because the wait also needs the manager to
        // report a login; a failed answer returns at once.
        await("login answer", () -> recorder.last(LoginRequest.class) != null
                && (!recorder.last(LoginRequest.class).isSuccess() || DaltetiaManager.getInstance().isLoggedIn()));
        return recorder.last(LoginRequest.class);
    }

    @Test
    public void loginThenTagListLoadsIntoDb() throws Exception {
        assertTrue(login(PASSWORD).isSuccess());

        DaltetiaApiClient.getInstance().loadDaltetiaList();

        await("tag in DB", () -> DaoManager.getInstance().getDaltetia(SERIAL) != null);
        assertEquals("Keys", DaoManager.getInstance().getDaltetia(SERIAL).getAlias());
        assertEquals(EMAIL, DaoManager.getInstance().getDaltetia(SERIAL).getOwner_email());
    }

    @Test
    public void wrongPasswordGivesBadCredentials() throws Exception {
        LoginRequest answer = login("wrong");

        assertFalse(answer.isSuccess());
        ErrorResponse error = answer.parseErrorResponse();
        // The stub answers a wrong password with 400 BAD_CREDENTIALS_ERROR, and the code is
        // compared as text.
        assertEquals("400", error.getCode());
        assertEquals("BAD_CREDENTIALS_ERROR", error.getMessage());
    }

    @Test
    public void expiredTokenIsRefreshedAndCallGoesThrough() throws Exception {
        assertTrue(login(PASSWORD).isSuccess());
        // Waited for separately, since the login wait does not check that the token is stored.
        await("token saved", () -> DeviceManager.getInstance().getAuthToken() != null);
        String oldToken = DeviceManager.getInstance().getAuthToken();
        // Only sessions already open are expired, so the next list call gets 401 TOKEN_EXPIRED; a
        // successful answer here means the client refreshed and retried.
        server.expireTokens(EMAIL);

        DaltetiaApiClient.getInstance().loadDaltetiaList();

        // login cleared the events and no list was requested before this, so the last list answer
        // belongs to this call.
        await("list answer", () -> recorder.last(GetDaltetiaListRequest.class) != null);
        assertTrue(recorder.last(GetDaltetiaListRequest.class).isSuccess());
        // A refresh opens a new session on the stub, so the saved token must differ.
        assertNotEquals(oldToken, DeviceManager.getInstance().getAuthToken());
    }

    @Test
    public void socketRingRequestReachesRingEvent() throws Exception {
        assertTrue(login(PASSWORD).isSuccess());
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        await("tag in DB", () -> DaoManager.getInstance().getDaltetia(SERIAL) != null);
        // The stub rings only through open, authenticated sockets of the tag's users, so ringing
        // earlier could be lost.
        await("socket authenticated", () -> server.hasSocket(EMAIL));

        server.ringTag(SERIAL);

        await("ring event", () -> recorder.last(DaltetiaEvent.class) != null);
        assertNotNull(recorder.last(DaltetiaEvent.class).getDaltetia());
        assertEquals(SERIAL, (long) recorder.last(DaltetiaEvent.class).getDaltetia().getSerial_number());
    }
}
