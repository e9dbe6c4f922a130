/*
 * Tests where the app goes at start and how the tutorial ends, checking each activity started
 * through the application shadow. freshSdk runs before every test, so each begins as a first start
 * with nobody logged in. The splash test then changes the first-start flag and the stored login
 * step by step and rebuilds the splash each time. The tutorial tests show that the source extra
 * and the first-start flag decide whether finishing the tutorial opens login or opens nothing.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daltetia.android.JobTests;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() throws Exception {
        JobTests.freshSdk();
    }

    /**
     * Reads from the application shadow, so an activity started by any screen is seen; it returns
     * null when nothing was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** J1: the splash opens the tutorial on first start, then login, then main once logged in. */
    @Test
    public void splashRoutesByFirstStartAndLogin() {
        // On a first start the splash opens the tutorial with source SplashScreen and finishes
        // itself.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent tutorial = next();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("SplashScreen", tutorial.getStringExtra("source"));
        assertTrue(splash.isFinishing());

        // With the first start over and no user logged in, the splash opens login.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_FIRST_START", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // A stored user, together with the current-user and token preferences, counts as logged
        // in; commit writes them before the next splash reads them.
        DaoManager.getInstance().addUser(new User(JobTests.EMAIL));
        DaltetiaManager.getInstance().getPreferences().edit()
                .putString(DeviceManager.CURRENT_USER_KEY, JobTests.EMAIL)
                .putString(DeviceManager.AUTH_TOKEN_KEY, "token").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** J2: the start button shows on the last page; on first start it ends the tutorial and opens login. */
    @Test
    public void startButtonEndsFirstTutorialAndOpensLogin() {
        // Source SplashScreen is what makes the tutorial behave as the first-start tutorial.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("source", "SplashScreen")).setup().get();
        // The start button stays hidden until the last page, index 5 of the six pages; idling the
        // looper lets the page change update it.
        assertEquals(View.GONE, tutorial.start.getVisibility());
        tutorial.pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tutorial.start.getVisibility());

        JobTests.click(tutorial.start);

        assertTrue(tutorial.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Ending the first tutorial clears PREFERENCE_FIRST_START; the default of true in the read
        // means the flag must really be stored as false.
        assertFalse(PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_FIRST_START", true));
    }

    /** J2: opened again later (from help), the tutorial just closes and opens nothing. */
    @Test
    public void laterTutorialJustCloses() {
        // With the first start already over and a source other than SplashScreen, start only
        // closes the tutorial.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_FIRST_START", false);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("source", "Mon Compte")).setup().get();

        JobTests.click(tutorial.start);

        assertTrue(tutorial.isFinishing());
        assertNull(next());
    }
}
