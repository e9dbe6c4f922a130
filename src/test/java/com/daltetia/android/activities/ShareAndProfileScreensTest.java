/*
 * Smoke tests that each screen opens with the stored user and tag, built through JobTests.open and
 * read through JobTests.text. The screens that show stored data are checked for exact text; every
 * other screen only has to stay open after it is created. A last test checks that the second item
 * of the picture chooser in settings starts a system chooser around a pick intent.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.open;
import static com.daltetia.android.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareAndProfileScreensTest {

    @Test
    public void screensOpenWithTheStoredTagAndUser() {
        // The texts asserted below depend on this stored data: Ann's email and a tag named Keys
        // under serial 42.
        JobTests.storeAnnAndHerKeys();

        // One intent carrying every extra is reused for all screens; each screen reads only the
        // extras it needs.
        Intent tag = new Intent().putExtra("DALTETIA_SN", 42L).putExtra("USER_EMAIL", "ann@example.com").putExtra("source", "test");
        assertEquals("Keys", text(open(ShareActivity.class, tag), R.id.middle_text));
        assertTrue(text(open(UserProfileActivity.class, tag), R.id.userInfos).startsWith("ann@example.com can see Keys"));
        // The notification type extra selects the message shown, and the extra names are used
        // exactly as they stand.
        assertEquals("Keys is out of range. Did you forget it?", text(open(FullScreenNotificationActivity.class, new Intent()
                .putExtra("DALTETIA_NAME", "Keys").putExtra("NOTIFIFCATION_TYPE", "PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS")), R.id.notif_description));
        Class<?>[] others = {TutorialActivity.class, LoginActivity.class, MainActivity.class, FirmwareUpdateActivity.class,
                TakePictureActivity.class, ScanActivity.class, SettingsActivity.class, ForgotPasswordActivity.class, HtmlActivity.class,
                LegalActivity.class, ListDaltetiaChoiceActivity.class, ReturnBackADaltetiaActivity.class};
        // Each of these screens only has to avoid finishing during creation; its simple name is
        // the failure message, so a failure shows which screen it was.
        for (Class<?> screen : others) {
            assertFalse(screen.getSimpleName(), open(screen.asSubclass(Activity.class), tag).isFinishing());
        }
    }

    @Test
    public void pictureChooserGalleryItemOpensTheGalleryPicker() {
        SettingsActivity activity = (SettingsActivity) open(SettingsActivity.class, new Intent());
        activity.showPictureChooser();
        // Idling the main looper runs pending UI work, so the sheet is in place before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        AbsListView items = (AbsListView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Position 1 is the gallery entry; a row view is built through the adapter so the click is
        // given a real view.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, items.getAdapter().getItemId(1));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
