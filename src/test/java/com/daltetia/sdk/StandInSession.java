package com.daltetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.server.DaltetiaStubServer;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test helper for the job tests: one stand-in server per test, the app's singletons (which outlive
 * an earlier test's Application) pointed at it and at this test's database, and a logged-in user.
 */
public final class StandInSession {

    public final DaltetiaStubServer server;

    public StandInSession() throws Exception {
        // Android always sets the platform agent the client sends; the JVM does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        server = new DaltetiaStubServer().start().pointAppHere();
        SimulatedTag.takeAllAway();
        clearInstance(DaltetiaApiClient.class);
        if (DaoManager.getInstance() != null) {
            DaltetiaManager.eventBus.unregister(DaoManager.getInstance());
        }
        clearInstance(DaoManager.class);
        DaoManager.init(RuntimeEnvironment.getApplication());
        DaltetiaManager.getInstance().getPreferences().edit().remove(DeviceManager.AUTH_TOKEN_KEY)
                .remove(DeviceManager.CURRENT_USER_KEY).commit();
    }

    public void stop() {
        SimulatedTag.takeAllAway();
        server.stop();
        // The next test builds its client on its own server.
        clearInstance(DaltetiaApiClient.class);
    }

    private static void clearInstance(Class<?> type) {
        try {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the app in and loads its tag list, as the login screen does. */
    public void login(String email, String password) throws Exception {
        DaltetiaApiClient.getInstance().login(email, password);
        await("login", () -> DeviceManager.getInstance().getAuthToken() != null
                && DaltetiaManager.getInstance().getCurrentUser() != null);
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        await("tag list", () -> DaoManager.getInstance().getWistikis().size() == tagCount(email));
    }

    private int tagCount(String email) throws Exception {
        return new JsonParser().parse(call("GET", "/users/" + email + "/wistikis", null, DeviceManager.getInstance().getAuthToken()))
                .getAsJsonArray().size();
    }

    /** A token of another user of the server, for what that user does on another phone. */
    public String token(String email, String password) throws Exception {
        String answer = call("POST", "/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
        return new JsonParser().parse(answer).getAsJsonObject().get("auth_token").getAsString();
    }

    /** The server's JSON answer to a call (null body for none), as another client would get it. */
    public String call(String method, String path, String body, String token) throws Exception {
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

    /** The tag as the server holds it for this user. */
    public JsonElement serverTag(String email, String password, long serial) throws Exception {
        return new JsonParser().parse(call("GET", "/wistikis/" + serial, null, token(email, password)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background HTTP and jobs), at most 10 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The dialog on screen now. */
    public static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    public static String dialogText() {
        return dialog() == null ? null : dialog().getContentView().getText().toString();
    }

    public static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }
}
