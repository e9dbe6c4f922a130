/*
 * Tests of the prompts LocationSettingsActivity shows when Bluetooth or location is off. setUp
 * drops the cached DaltetiaBleManager and rebuilds the SDK, so that radio belongs to this test's
 * Application. shown searches the window's view tree for a snack bar that is not dismissed, and
 * child picks a bar's first direct child of a given type. The tests read the prompt's text, click
 * its button or send a location fix, then wait until shown returns null.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.rey.material.widget.Button;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationSettingsJobTest {

    /**
     * Taken in setUp after freshSdk, so it is the radio the screen under test also uses.
     */
    private BleManager radio;

    @Before
    public void setUp() throws Exception {
        // A radio of this test's Application, not the one an earlier test left behind.
        JobTests.forget(DaltetiaBleManager.class);
        JobTests.freshSdk();
        radio = DaltetiaBleManager.getInstance().getBleManager();
    }

    /** The snack bar showing on this screen, or null. */
    private static SnackBar shown(View view) {
        if (view instanceof SnackBar) {
            // A dismissed bar counts as no prompt, so the tests can wait for the prompt to go even
            // if the view is still attached.
            return ((SnackBar) view).getState() == SnackBar.STATE_DISMISSED ? null : (SnackBar) view;
        }
        // The instanceof check in the condition ends the search at leaf views; the search goes
        // depth first and returns the first bar it finds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SnackBar bar = shown(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    private static <T extends View> T child(View view, Class<T> type) {
        // Only direct children are searched, and the cast assumes the given view is a ViewGroup.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (type.isInstance(((ViewGroup) view).getChildAt(i))) {
                return type.cast(((ViewGroup) view).getChildAt(i));
            }
        }
        // An AssertionError makes a missing title or button fail the test plainly.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** J19: with Bluetooth off a prompt shows; its button turns Bluetooth on and the prompt goes. */
    @Test
    public void bluetoothOffPromptTurnsBluetoothOn() throws Exception {
        // Bluetooth is turned off before the screen opens, so the prompt is already there on first
        // show.
        radio.turnOff();
        JobTests.await("radio off", () -> radio.is(BleManagerState.OFF));
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        SnackBar bar = shown(screen.getWindow().getDecorView());
        assertEquals(screen.getString(R.string.notification_title_bluetoothDeactivated_android), child(bar, TextView.class).getText().toString());

        JobTests.click(child(bar, Button.class));

        JobTests.await("radio on", () -> radio.is(BleManagerState.ON));
        JobTests.await("prompt gone", () -> shown(screen.getWindow().getDecorView()) == null);
    }

    /** The screen opened with location off: the location prompt shows. */
    private static LocationSettingsActivity openWithLocationOff() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadowed location service reports location disabled to the screen.
        shadowOf(locations).setLocationEnabled(false);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        assertEquals(screen.getString(R.string.notification_message_locationActivation_android),
                child(shown(screen.getWindow().getDecorView()), TextView.class).getText().toString());
        return screen;
    }

    /**
     * J19: with location off a prompt shows; Turn on asks Play services, which open the phone's
     * location settings; their OK takes the prompt away.
     */
    @Test
    public void locationOffPromptOpensTheLocationSettings() throws Exception {
        LocationSettingsActivity screen = openWithLocationOff();
        SnackBar bar = shown(screen.getWindow().getDecorView());
        // The check that the screen starts by itself when it shows.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        // The drain above leaves the started-activity queue empty, so the next recorded start is
        // the one this click causes.
        JobTests.click(child(bar, Button.class));

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Answers the screen's last intent-sender request with RESULT_OK, the result Play services
        // give once location is turned on.
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        JobTests.await("prompt gone", () -> shown(screen.getWindow().getDecorView()) == null);
    }

    /** J19: with location off a prompt shows; a location fix takes it away. */
    @Test
    public void locationOffPromptGoesWithAFix() throws Exception {
        LocationSettingsActivity screen = openWithLocationOff();

        // An empty fix from the GPS provider is enough to take the prompt away.
        screen.onLocationUpdated(new Location(LocationManager.GPS_PROVIDER));

        JobTests.await("prompt gone", () -> shown(screen.getWindow().getDecorView()) == null);
        assertNull(shown(screen.getWindow().getDecorView()));
    }
}
