package com.daltetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daltetia.DaltetiaApplication;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.socket.SocketManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.server.DaltetiaStubServer;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Test rig of the BLE, firmware, community and socket job tests: the stand-in server with Ann's and
 * Bob's accounts, the app started again on this test's Application (its SDK singletons outlive an
 * earlier test's), simulated tags, and a bounded wait that runs the main looper.
 */
public final class AppRig {

    public static final String ANN = "ann@example.com";
    public static final String BOB = "bob@example.com";
    private static final String PASSWORD = "secret1";

    public final DaltetiaStubServer server;

    public AppRig() throws Exception {
        // Android always sets the platform agent the client sends; the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        server = new DaltetiaStubServer().start().pointAppHere();
        server.addUser(ANN, PASSWORD, "Ann", "Lee");
        server.addUser(BOB, PASSWORD, "Bob", "Hill");
        SimulatedTag.takeAllAway();
        for (Class<?> type : new Class<?>[] {DaltetiaManager.class, DeviceManager.class, DaoManager.class, DaltetiaApiClient.class,
                DaltetiaBleManager.class, SocketManager.class, LocationService.class}) {
            field(type, "instance").set(null, null);
        }
        // ButterKnife ignores clicks until a runnable posted on an earlier test's looper has run.
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
        // The user has let the app scan (Android asks for the location permission for that).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app's start, on this test's Application.
        ((DaltetiaApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    public void stop() throws Exception {
        SimulatedTag.takeAllAway();
        if (SocketManager.getInstance() != null) {
            ((io.socket.client.Socket) field(SocketManager.class, "socket").get(SocketManager.getInstance())).close();
        }
        server.stop();
        field(DaltetiaApiClient.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Logs Ann in through the app's client and, if asked, loads her tag list into the database. */
    public void logIn(boolean loadTags) throws Exception {
        DaltetiaApiClient.getInstance().login(ANN, PASSWORD);
        await("login", () -> DaltetiaManager.getInstance().isLoggedIn() && DaltetiaManager.getInstance().getCurrentUser() != null);
        if (loadTags) {
            int count = new JsonParser().parse(call("GET", "/users/" + ANN + "/wistikis", null, ANN)).getAsJsonArray().size();
            DaltetiaApiClient.getInstance().loadDaltetiaList();
            await("tag list", () -> DaoManager.getInstance().getWistikis().size() == count);
        }
    }

    /** A tag of the given owner in range and on the server, owned with a key of its own; its serial number. */
    public SimulatedTag ownedTag(String owner, String alias) {
        SimulatedTag tag = SimulatedTag.create(1);
        byte[] key = new byte[16];
        new Random().nextBytes(key);
        tag.own(key);
        server.addTag(owner, serial(tag), BleUtils.addColons(BleUtils.toHexString(key)), alias);
        return tag;
    }

    public static long serial(SimulatedTag tag) {
        return BleUtils.macToLong(tag.getMacAddress());
    }

    /** The server's JSON answer to a call made as that user (null: no token). */
    public String call(String method, String path, String body, String asUser) throws Exception {
        String token = null;
        if (asUser != null) {
            token = new JsonParser().parse(call("POST", "/login", "{\"email\":\"" + asUser + "\",\"password\":\"" + PASSWORD + "\"}", null))
                    .getAsJsonObject().get("auth_token").getAsString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The tag as the server shows it to that user. */
    public JsonObject serverTag(long serial, String asUser) throws Exception {
        return new JsonParser().parse(call("GET", "/wistikis/" + serial, null, asUser)).getAsJsonObject();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock (BLE scans, timeouts) run on by that many milliseconds. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background HTTP, jobs, socket), at most 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The screen that an activity started, set up as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        await(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
