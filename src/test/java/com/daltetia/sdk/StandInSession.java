package com.daltetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltetia.DaltetiaApplication;
import com.daltetia.android.JobTests;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.socket.SocketManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.server.DaltetiaStubServer;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.gson.JsonObject;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;

/**
 * Test helper for the job tests of tags, shares and chat: one stand-in server per test with Ann's
 * account (JobTests), a fresh SDK on this test's Application, and what other users do on the
 * server from their own phones (plain HTTP calls, as another client).
 */
public final class StandInSession {

    /**
     * Ann's credentials reuse JobTests' account values, so the session and the server agree on her
     * login.
     */
    public static final String ANN = JobTests.EMAIL;
    public static final String ANN_PASSWORD = JobTests.PASSWORD;
    /** Another user (the same password as Ann's), added by the tests that need one. */
    public static final String BOB = "bob@example.com";

    public final DaltetiaStubServer server;

    public StandInSession() throws Exception {
        server = JobTests.startServer();
        // Removes simulated tags left by an earlier test before the SDK is rebuilt.
        SimulatedTag.takeAllAway();
        // Built again by freshSdk on this test's Application, bus and server (JobTests keeps them).
        JobTests.forget(DaltetiaBleManager.class, SocketManager.class);
        JobTests.freshSdk();
    }

    /**
     * The app's start on this test's Application (the periodic BLE scan and the rest of
     * DaltetiaApplication.onCreate), once the user has let it scan (the location permission).
     */
    public void startApp() {
        // The location permissions are granted before onCreate, so the app starts as it would
        // after the user allowed scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((DaltetiaApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** A simulated tag of that owner, registered on the server with its key, out of range until put there. */
    public SimulatedTag ownedTag(String owner, String alias) {
        SimulatedTag tag = SimulatedTag.create(1);
        byte[] key = new byte[16];
        // The key is seeded from the alias's hashCode, so a given alias always yields the same
        // 16-byte key. The simulated tag and the server both receive this key.
        new Random(alias.hashCode()).nextBytes(key);
        tag.own(key);
        // The server receives the key as hex with colons inserted by addColons.
        server.addTag(owner, serial(tag), BleUtils.addColons(BleUtils.toHexString(key)), alias);
        return tag;
    }

    /** A tag of Ann's as the app registers one: with a colour and a picto. */
    public SimulatedTag annsTag(String alias) throws Exception {
        SimulatedTag tag = ownedTag(ANN, alias);
        // Sets colour and icon through a PUT with Ann's token, as the app does when it registers a
        // tag.
        call("PUT", "/users/" + ANN + "/wistikis/" + serial(tag), "{\"color\":\"PINK\",\"icon\":\"KEY\"}", token(ANN, ANN_PASSWORD));
        return tag;
    }

    public static long serial(SimulatedTag tag) {
        // The serial is the tag's MAC address read as a number. It is the same value used for
        // server paths, DaoManager lookups and getDevice.
        return BleUtils.macToLong(tag.getMacAddress());
    }

    /** The tag comes in range; the phone scans, finds it and connects to it (authenticated, initialized). */
    public static BleDevice connect(SimulatedTag tag) throws Exception {
        SimulatedTag.putInRange(tag);
        // Starts a scan at once rather than waiting for a periodic one, then waits for SweetBlue
        // to report the device INITIALIZED.
        DaltetiaBleManager.getInstance().startDaltetiaScan();
        BleDevice device = DaltetiaBleManager.getInstance().getDevice(tag.getMacAddress());
        JobTests.await("tag connected", () -> device.is(BleDeviceState.INITIALIZED));
        return device;
    }

    /** Sets the tag's last place on the server, as a phone that saw it would. */
    public void seenAt(long serial, double latitude, double longitude, String address) throws Exception {
        // Sent without a token. The address is concatenated into the JSON unescaped, so it must
        // contain no double quote or backslash.
        call("POST", "/positions", "{\"position\":{\"position\":{\"type\":\"Point\",\"coordinates\":[" + latitude + "," + longitude
                + "]},\"accuracy\":20,\"formatted_address\":\"" + address + "\"},\"wistikis\":[{\"serial_number\":" + serial + "}]}", null);
    }

    public void stop() {
        SimulatedTag.takeAllAway();
        try {
            // Only when a SocketManager exists is its socket field read by reflection and closed;
            // after that the server is stopped.
            if (SocketManager.getInstance() != null) {
                Field socket = SocketManager.class.getDeclaredField("socket");
                socket.setAccessible(true);
                ((io.socket.client.Socket) socket.get(SocketManager.getInstance())).close();
            }
            JobTests.stopServer(server);
        } catch (Exception e) {
            // stop declares no checked exceptions, so any failure surfaces from @After as an
            // AssertionError wrapping the cause.
            throw new AssertionError(e);
        }
    }

    public void login() throws Exception {
        login(ANN, ANN_PASSWORD);
    }

    /** Logs a user in through the app's client and loads the tag list, as the login screen does. */
    public void login(String email, String password) throws Exception {
        DaltetiaApiClient.getInstance().login(email, password);
        // Waits for both the logged-in flag and a current user before the tag list is requested.
        JobTests.await("login", () -> DaltetiaManager.getInstance().isLoggedIn() && DaltetiaManager.getInstance().getCurrentUser() != null);
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        // The expected count comes from the server's own list for this user, so the wait holds
        // whatever tags and shares the test created. With zero tags it passes at once.
        int count = new JsonParser().parse(call("GET", "/users/" + email + "/wistikis", null, token(email, password))).getAsJsonArray().size();
        JobTests.await("tag list", () -> DaoManager.getInstance().getWistikis().size() == count);
    }

    /** A tag of this owner as the app registers one: with a colour and a picto. */
    public void addTag(String owner, String password, long serial, String alias) throws Exception {
        // Every tag added this way gets the same fixed key.
        server.addTag(owner, serial, "00112233445566778899AABBCCDDEEFF", alias);
        call("PUT", "/users/" + owner + "/wistikis/" + serial, "{\"color\":\"ORANGE\",\"icon\":\"KEY\"}", token(owner, password));
    }

    /** Shares an owner's tag with a friend, as the owner would from another phone. */
    public void share(String owner, String password, long serial, String friend) throws Exception {
        call("POST", "/wistikis/" + serial + "/friends", "{\"email\":\"" + friend + "\"}", token(owner, password));
    }

    public String token(String email, String password) throws Exception {
        // Each call logs in afresh and returns the auth_token field of the answer; an error answer
        // without that field makes the lookup fail.
        String answer = call("POST", "/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
        return new JsonParser().parse(answer).getAsJsonObject().get("auth_token").getAsString();
    }

    /** The server's answer to a call (null body for none). */
    public String call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // Another phone of the user: its own device id.
        connection.setRequestProperty("Device-Uuid", "other-phone");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // setDoOutput must precede getOutputStream. With a null body no output stream is
            // opened, so GET and DELETE calls stay bodiless.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above put the body in the error stream, which may be null. The body is
        // returned either way rather than thrown, so callers see error answers as plain text.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // Copies the answer in 4096-byte chunks until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // An absent body yields an empty string.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The tag as the server holds it for this user: owner and friends with their settings. */
    public JsonObject serverTag(String email, String password, long serial) throws Exception {
        return new JsonParser().parse(call("GET", "/wistikis/" + serial, null, token(email, password))).getAsJsonObject();
    }

    /** The owner's settings of the tag on the server (alias, colour, icon, flags). */
    public JsonObject ownerSettings(long serial) throws Exception {
        // Reads the daltetia_has_owner object inside the owner object of Ann's view of the tag. If
        // either object is missing, the lookup throws.
        return serverTag(ANN, ANN_PASSWORD, serial).getAsJsonObject("owner").getAsJsonObject("daltetia_has_owner");
    }

    public static void idle() {
        // Runs every task due now on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock (BLE scans, timeouts) run on by that many milliseconds. */
    public static void pass(long millis) {
        // Advances the looper clock and runs what falls due on the way, e.g. pass(12000) carries a
        // 12 s ring to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen that an activity started, set up as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final.
        Intent[] started = new Intent[1];
        JobTests.await(type.getSimpleName() + " started", () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents without a
            // component are dropped and the wait moves on to the next one.
            return started[0] != null && started[0].getComponent() != null;
        });
        // The first intent with a component must target the requested class; any other class fails
        // at once instead of being skipped.
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0] + " instead of " + type.getName());
        }
        // Builds the activity from that same intent and takes it through setup, so it sees the
        // extras the caller put in.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The dialog showing now, or null. */
    public static MaterialDialog dialog() {
        // Only the latest dialog is considered. The result is null unless that dialog is a
        // MaterialDialog and still showing.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    public static String dialogText() {
        // Returns null both when no dialog is showing and when the dialog has no content view.
        return dialog() == null || dialog().getContentView() == null ? null : dialog().getContentView().getText().toString();
    }

    public static void press(DialogAction action) {
        // Throws NullPointerException when no MaterialDialog is showing, since dialog() then
        // returns null.
        JobTests.click(dialog().getActionButton(action));
    }
}
