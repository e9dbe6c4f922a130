/*
 * One test that opens FullScreenNotificationActivity once per leash type through show, with the
 * tag name "Keys", and checks that the title and the formatted description fit the type. No
 * session or server is involved; the screen works only from its intent extras.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.daltetia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeashAlertJobTest {

    // J20: the full-screen leash alert tells "out of range" for the leash and "back in range" for the
    // inverted leash.
    @Test
    public void fullScreenAlertShowsTheLeashThatFired() {
        Application app = RuntimeEnvironment.getApplication();

        FullScreenNotificationActivity leash = show("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS");
        assertEquals(app.getString(R.string.button_electronicLeash), leash.notif_title.getText().toString());
        assertEquals(app.getString(R.string.description_outOfRange, "Keys"), leash.notif_description.getText().toString());

        FullScreenNotificationActivity inverted = show("PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS");
        assertEquals(app.getString(R.string.button_invertedElectronicLeash), inverted.notif_title.getText().toString());
        assertEquals(app.getString(R.string.description_backInRange, "Keys"), inverted.notif_description.getText().toString());
    }

    /**
     * Builds and sets up the screen from the intent alone; the name extra is the argument
     * formatted into the description.
     */
    private static FullScreenNotificationActivity show(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenNotificationActivity.class)
                .putExtra("DALTETIA_NAME", "Keys")
                .putExtra("NOTIFIFCATION_TYPE", type);
        return Robolectric.buildActivity(FullScreenNotificationActivity.class, intent).setup().get();
    }
}
