/*
 * Walks the app's screens inside Robolectric with native graphics, so that drawing a view gives
 * real pixels. Each step builds an activity from an intent, idles the main looper, then takes the
 * next started activity from the shadow application's queue, for at most ten steps. Nothing is
 * tapped, so the path follows only what each screen starts by itself. The server is shared by the
 * whole class, started before the test and stopped after it.
 */
package com.daltetia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetia.stub.server.DaltetiaStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the app's host, creates the application and runs the app from the launcher
 * activity that the manifest declares, through the screens that it opens on its own, against the
 * stand-in server (started here unless -Ddaltetia.api.url points the app at one already running).
 * For each screen it prints the texts shown and writes a picture to target/screens/.
 *
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    /**
     * Null when a URL was given from outside, which tells stopServer there is nothing to stop.
     */
    private static DaltetiaStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("daltetia.api.url") == null) {
            // pointAppHere returns the same server, so the started one is kept for the print line
            // and for stopServer.
            server = new DaltetiaStubServer().start().pointAppHere();
            System.out.println("stand-in server at " + server.getUrl() + ", socket at " + server.getSocketUrl());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();
        // Stops when there is no launch intent, when no further activity was started, or after ten
        // steps, so a screen that keeps starting itself cannot loop forever.
        for (int step = 1; intent != null && step <= 10; step++) {
            // The intent must name its activity class. An implicit intent has no component and
            // fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what the screen posted to the main thread during setup, so texts set after
            // start-up are seen.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("screen " + step + ": " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " shows " + texts);
            // A window that was never laid out has zero size, and Bitmap.createBitmap rejects zero
            // sizes, so such a screen gets only the text line.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                File file = new File(folder, step + "-" + type.getSimpleName() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  picture: " + file);
            }
            // Takes the oldest activity start still queued by the shadow application, or null when
            // none is left.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Depth first, with children in index order. A view that is not VISIBLE is skipped along with
     * its whole subtree, and button labels are included, since buttons are TextViews.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
