/*
 * Runs the app against the server's socket with simulated tags: the server rings a tag, a second
 * socket client on the same account sends actions, and reset requests go through
 * DaltetiaBleManager. The test class subscribes itself to the event bus after the app starts, to
 * record DaltetiaEvents, and reported scans the server's socket log for status lines. Most steps
 * are awaited; where an absence is checked, the test waits and then idles the looper before
 * asserting.
 */
package com.daltetia.sdk.socket;

import static com.daltetia.sdk.StandInSession.ANN;
import static com.daltetia.sdk.StandInSession.ANN_PASSWORD;
import static com.daltetia.android.JobTests.await;
import static com.daltetia.sdk.StandInSession.serial;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.ble.RingState;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.events.DaltetiaEvent;
import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SocketJobTest {

    private StandInSession session;
    /**
     * Copy-on-write, as events may be delivered off the test thread.
     */
    private final List<DaltetiaEvent> ringToggles = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onRingToggle(DaltetiaEvent event) {
        ringToggles.add(event);
    }

    @Before
    public void setUp() throws Exception {
        session = new StandInSession();
        session.startApp();
        DaltetiaManager.eventBus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /**
     * A line counts if it starts with setDaltetiaStatus and holds both fields; for serial 42 and
     * "RINGING" it must contain "serial_number":42 and "ring_status":"RINGING".
     */
    private boolean reported(long serial, String ringStatus) {
        for (String line : session.server.getSocketLog()) {
            if (line.startsWith("setDaltetiaStatus") && line.contains("\"serial_number\":" + serial)
                    && line.contains("\"ring_status\":\"" + ringStatus + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Ann's other phone asks, over its own socket, for an action on a tag. */
    private void fromOtherPhone(String action, long serial) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew keeps this client from reusing the app's connection to the same URL; only the
        // websocket transport is used.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        Socket other = IO.socket(session.server.getSocketUrl(), options);
        CountDownLatch answered = new CountDownLatch(1);
        JSONObject token = new JSONObject().put("token", session.token(ANN, ANN_PASSWORD));
        JSONObject tag = new JSONObject().put("serial_number", serial);
        // Connect, then authenticate with the account's token, and only once authenticated send
        // the action; the ack releases the latch.
        other.on(Socket.EVENT_CONNECT, args -> other.emit("authentication", token));
        other.on("authenticated", args -> other.emit(action, tag, (Ack) answer -> answered.countDown()));
        other.connect();
        // Fails if no ack comes within 15 seconds.
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        other.close();
    }

    /** J23: the web rings Ann's tag and her other phone mutes it, the status goes back; a reset request recovers a tag nearby. */
    @Test
    public void remoteRingMuteStatusAndReset() throws Exception {
        SimulatedTag keys = session.ownedTag(ANN, "Keys");
        session.login();
        // Registered after the list loaded (from the web): this phone does not connect to it.
        SimulatedTag bag = session.ownedTag(ANN, "Bag");
        await("socket open", () -> session.server.hasSocket(ANN));
        SimulatedTag.putInRange(keys, bag);
        BleDevice device = DaltetiaBleManager.getInstance().getDevice(serial(keys));
        await("connected", () -> device.is(BleDeviceState.INITIALIZED));

        session.server.ringTag(serial(keys));
        await("ringing", keys::isRinging);
        await("ringing reported", () -> reported(serial(keys), "RINGING"));
        fromOtherPhone("daltetiaMuteAction", serial(keys));
        await("muted", () -> !keys.isRinging());

        // Muted again while silent: the tag stays silent.
        await("silent", () -> DaoManager.getInstance().getDaltetia(serial(keys)).is(RingState.NOT_RINGING));
        ringToggles.clear();
        fromOtherPhone("daltetiaMuteAction", serial(keys));
        // The sleep and idle give a stray toggle time to arrive before the absence is checked.
        Thread.sleep(2000);
        StandInSession.idle();
        assertTrue(ringToggles.isEmpty());
        assertFalse(keys.isRinging());

        // The reset is requested from the web for the tag this phone did not connect to; the
        // server drops it and the tag loses its owner.
        session.server.requestReset(serial(bag), "web");
        await("reset done on the server", () -> !session.server.hasTag(serial(bag)));
        assertFalse(bag.isOwned());
    }

    /** A reset request with a key the server did not issue is refused: the tag stays owned and the phone lets go of it. */
    @Test
    public void refusedResetLetsTheTagGo() throws Exception {
        session.login();
        SimulatedTag bag = session.ownedTag(ANN, "Bag");
        SimulatedTag.putInRange(bag);
        await("the tag seen", () -> DaltetiaBleManager.getInstance().getDevice(serial(bag))
                .isAll(BleDeviceState.DISCOVERED, BleDeviceState.ADVERTISING));

        // After idle the tag is still owned, and the phone has neither connected nor stayed in
        // authentication.
        DaltetiaBleManager.getInstance().recoverDaltetiaById(serial(bag), "00112233445566778899AABBCCDDEEFF", "web");
        StandInSession.idle();

        assertTrue(bag.isOwned());
        assertFalse(bag.isConnected());
        assertFalse(DaltetiaBleManager.getInstance().getDevice(serial(bag)).is(BleDeviceState.AUTHENTICATING));
    }

    /** Ann logs out and in again: the socket opens again and a ring from the list goes out on it. */
    @Test
    public void socketServesTheNextLogin() throws Exception {
        SimulatedTag keys = session.ownedTag(ANN, "Keys");
        session.login();
        await("socket open", () -> session.server.hasSocket(ANN));
        // Logging out closes the socket; the next login must open a new one for the ring to go
        // out.
        DaltetiaManager.getInstance().logout();
        await("socket closed", () -> !session.server.hasSocket(ANN));

        session.login();
        await("socket open again", () -> session.server.hasSocket(ANN));
        SocketManager.getInstance().ringDaltetia(serial(keys));
        // The ring shows in the server's log as a line starting with daltetiaRingAction.
        await("ring sent", () -> session.server.getSocketLog().stream().anyMatch(line -> line.startsWith("daltetiaRingAction")));
    }
}
