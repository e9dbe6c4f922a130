/*
 * Helpers that the screen tests share, built around Robolectric's paused main looper, where posted
 * work runs only when click, await or an explicit idle runs it. freshSdk must run before any
 * screen or SDK call in a test. It clears the SDK singletons' static instance fields by
 * reflection, caches the device name, builds the SDK again on this test's Application and turns
 * ButterKnife clicks back on. startServer starts a DaltetiaStubServer holding the EMAIL account
 * and points the app at it. stopServer undoes that by clearing the address properties and
 * forgetting the web client. awaitDialogText and logIn are built on await, which polls every 20 ms
 * for at most 15 s.
 */
package com.daltetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.server.DaltetiaStubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

/** Shared by the job tests: a fresh SDK for each test, the stand-in server, a bounded wait. */
public final class JobTests {

    /**
     * The account that storeAnnAndHerKeys stores on the phone and startServer registers on the
     * server; logIn and the screen tests log in with this pair.
     */
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret1";

    private JobTests() {
    }

    /**
     * The SDK singletons outlive the Application of an earlier test (with its preferences, database
     * and the subscribers on its bus): build them again on this test's Application. The web client
     * is built again too, so it reads the server's address set now.
     */
    public static void freshSdk() throws Exception {
        // The singletons are forgotten before init below, so init and every later getInstance
        // build new objects on this test's Application instead of reusing ones that hold an
        // earlier test's preferences, database or bus subscribers.
        forget(DaltetiaManager.class, DeviceManager.class, DaoManager.class, DaltetiaApiClient.class, LocationService.class);
        // The device-names library looks a model it has not cached up on the internet: the name of
        // Robolectric's model is cached, so that the tests stay on this machine.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_names", 0).edit().putString(Build.DEVICE + ":" + Build.MODEL,
                "{\"manufacturer\":\"" + Build.MANUFACTURER + "\",\"market_name\":\"" + Build.MODEL + "\",\"codename\":\""
                        + Build.DEVICE + "\",\"model\":\"" + Build.MODEL + "\"}").commit();
        // The cache entry is written with commit, which is synchronous, so it is already stored
        // when the SDK is built here.
        DaltetiaManager.init(RuntimeEnvironment.getApplication());
        // ButterKnife ignores clicks until a posted runnable runs; one lost with an earlier test's looper
        // would leave every click ignored.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is not public, so setAccessible is needed; it is static, which is why set
        // takes null as its target.
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** Ann logged in on the phone, with her tag Keys (serial 42), as a login stores them. */
    public static void storeAnnAndHerKeys() {
        // Both session keys go in one edit, and commit writes them before returning, so the SDK
        // sees a logged-in user as soon as this method ends.
        DaltetiaManager.getInstance().getPreferences().edit()
                .putString(DeviceManager.CURRENT_USER_KEY, EMAIL)
                .putString(DeviceManager.AUTH_TOKEN_KEY, "token").commit();
        User user = new User();
        user.setEmail(EMAIL);
        user.setFirst_name("Ann");
        user.setLast_name("Lee");
        DaoManager.getInstance().addUser(user);
        // The tag record has serial 42, is owned by EMAIL from today and is marked as synced and
        // not lost, so screens that list the owner's tags can show it.
        Daltetia daltetia = new Daltetia(42L);
        daltetia.setAlias("Keys");
        daltetia.setColor("PINK");
        daltetia.setOwner_email(EMAIL);
        daltetia.setMac_address("00:00:00:00:00:2A");
        daltetia.setOwnership_date(new Date());
        daltetia.setSync(true);
        daltetia.setLost(false);
        DaoManager.getInstance().insertDaltetia(daltetia);
    }

    /** A screen opened with the extras of that intent, as the screen tests open each one. */
    public static Activity open(Class<? extends Activity> screen, Intent intent) {
        // The given intent is copied and the copy is retargeted at screen, so its extras and
        // action carry over and the caller's intent is left as it was; setup drives the activity
        // through create, start and resume.
        return Robolectric.buildActivity(screen, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the current layout.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view and runs what the click posts (ButterKnife lets the next click through then). */
    public static void click(View view) {
        view.performClick();
        // Idling runs everything already posted to the main looper, including ButterKnife's
        // runnable that re-enables clicks and any UI work the click posted; without it a second
        // click in the same test would be ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stand-in server with Ann's account, the app pointed at it. */
    public static DaltetiaStubServer startServer() throws Exception {
        // The property is set only when absent, so a value passed to the JVM is kept and code that
        // reads http.agent always finds one.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // The server is started before the app is pointed at it, and the account is added before
        // this method returns, so it exists before any test logs in.
        DaltetiaStubServer server = new DaltetiaStubServer().start().pointAppHere();
        server.addUser(EMAIL, PASSWORD, "Ann", "Bee");
        return server;
    }

    /** Stops the server and leaves no web client built on its address for later tests. */
    public static void stopServer(DaltetiaStubServer server) throws Exception {
        // The server stops first, then the address properties are cleared and the client is
        // dropped, so a client built later by another test does not keep this server's address.
        server.stop();
        System.clearProperty("daltetia.api.url");
        System.clearProperty("daltetia.socket.url");
        forget(DaltetiaApiClient.class);
    }

    /** Drops these singletons (their static field instance), so that the next use builds them again. */
    public static void forget(Class<?>... singletons) throws Exception {
        // Each class must declare a static field named instance; one without it throws
        // NoSuchFieldException and ends the loop, and the classes before it stay cleared.
        for (Class<?> type : singletons) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 15000 ms from now. The looper is idled once before the
        // first check, so a condition already met by posted work passes without sleeping.
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The message names what was awaited, for example "timed out waiting for login".
                throw new AssertionError("timed out waiting for " + what);
            }
            // The sleep gives other threads time to post their results, and the idle then runs
            // those results on the main looper before the next check; a condition met after 100 ms
            // is seen within about five 20 ms rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The content of the last dialog shown, once one with content is showing. */
    public static String awaitDialogText() throws Exception {
        // All five checks must hold together: the latest dialog is a MaterialDialog, it is
        // showing, and it has non-empty content and no progress bar. A progress dialog shown while
        // a request runs is therefore passed over, and the wait goes on to the dialog that follows
        // it.
        await("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().length() > 0
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
        // getText returns a CharSequence, so it is turned into a String that can be compared with
        // resource strings.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Logs Ann in through the app's client (the session that J3 opens). */
    public static void logIn() throws Exception {
        // login does not wait for the server's answer. The wait ends only when the manager reports
        // a session and its current user has been loaded, or fails after 15 s.
        DaltetiaApiClient.getInstance().login(EMAIL, PASSWORD);
        await("login", () -> DaltetiaManager.getInstance().isLoggedIn() && DaltetiaManager.getInstance().getCurrentUser() != null);
    }
}
