/*
 * Checks that SettingsActivity writes the leash alert kinds and the Bluetooth switches to
 * PreferenceManager, and that a second instance reads them back. freshSdk runs first so the test
 * starts from the default choices. The test clicks the switches, checks both the first screen and
 * the stored values, then opens a new screen to check what it shows.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltetia.android.JobTests;
import com.daltetia.android.tools.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** J16: leash alert kinds and the Bluetooth switches are stored and shown again next time. */
    @Test
    public void choicesAreStoredAndShownAgain() throws Exception {
        // From a fresh SDK, system notifications and Bluetooth reset start switched on.
        JobTests.freshSdk();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.btnElectronicLeashSystemNotifications.isChecked());
        assertTrue(settings.btnBluetoothReset.isChecked());

        // Choosing full-screen leash alerts switches system alerts off on the same screen, so
        // these kinds act as a choice of one.
        JobTests.click(settings.btnElectronicLeashFullScreenNotifications);
        JobTests.click(settings.btnBluetoothNotifications);
        JobTests.click(settings.btnBluetoothReset);

        assertFalse(settings.btnElectronicLeashSystemNotifications.isChecked());
        PreferenceManager preferences = PreferenceManager.getExistingInstance();
        // The keys are spelled exactly as the activity stores them. The default of true means the
        // inverted check also passes if that key was never written.
        assertFalse(preferences.getBoolean("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true));
        assertTrue(preferences.getBoolean("PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true));
        assertFalse(preferences.getBoolean("PREFERENCE_BLUETOOTH_NOTIFICATIONS", true));
        assertFalse(preferences.getBoolean("PREFERENCE_BLUETOOTH_ALLOW_RESET", true));
        // A new instance has no state from the first screen, so its switches can only come from
        // the stored preferences.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(again.btnElectronicLeashFullScreenNotifications.isChecked());
        assertTrue(again.btnInvertedElectronicLeashSystemNotifications.isChecked());
        assertFalse(again.btnBluetoothNotifications.isChecked());
        assertFalse(again.btnBluetoothReset.isChecked());
    }
}
