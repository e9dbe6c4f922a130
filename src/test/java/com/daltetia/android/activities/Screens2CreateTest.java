package com.daltetia.android.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Screens2CreateTest {

    @Test
    public void everyScreenIsCreatedWithItsLayout() {
        DaltetiaManager.getInstance().getPreferences().edit()
                .putString(DeviceManager.CURRENT_USER_KEY, "ann@example.com")
                .putString(DeviceManager.AUTH_TOKEN_KEY, "token").commit();
        User user = new User();
        user.setEmail("ann@example.com");
        user.setFirst_name("Ann");
        DaoManager.getInstance().addUser(user);
        Daltetia daltetia = new Daltetia(42L);
        daltetia.setAlias("Keys");
        daltetia.setColor("PINK");
        daltetia.setOwner_email("ann@example.com");
        daltetia.setSync(true);
        daltetia.setLost(false);
        daltetia.setLinkloss(false);
        daltetia.setInvertedLinkLoss(false);
        daltetia.setIcon("KEY");
        DaoManager.getInstance().insertDaltetia(daltetia);

        List<String> failures = new ArrayList<>();
        Intent tag = new Intent().putExtra("DALTETIA_SN", 42L).putExtra("USER_EMAIL", "ann@example.com").putExtra("source", "test");
        Intent notif = new Intent().putExtra("DALTETIA_NAME", "Keys").putExtra("NOTIFIFCATION_TYPE", "PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS");
        Object[][] screens = {
                {SplashActivity.class, new Intent()}, {TutorialActivity.class, tag}, {ShareActivity.class, tag}, {UserProfileActivity.class, tag},
                {FirmwareUpdateActivity.class, tag}, {TakePictureActivity.class, new Intent()}, {ScanActivity.class, new Intent()},
                {SettingsActivity.class, new Intent()}, {ForgotPasswordActivity.class, new Intent()},
                {FullScreenNotificationActivity.class, notif}, {HtmlActivity.class, tag}, {LegalActivity.class, tag},
                {ListDaltetiaChoiceActivity.class, new Intent()}, {LocationSettingsActivity.class, new Intent()},
                {RequestPermissionBaseActivity.class, new Intent()}, {ReturnBackADaltetiaActivity.class, new Intent()},
                {LoginActivity.class, new Intent()}, {MainActivity.class, new Intent()}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            try {
                Activity activity = Robolectric.buildActivity(type, new Intent((Intent) screen[1]).setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
                System.out.println("OK " + type.getSimpleName() + " finishing=" + activity.isFinishing());
                if (type == SettingsActivity.class) {
                    ((RequestPermissionBaseActivity) activity).showPictureChooser();
                    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                    org.robolectric.shadows.ShadowLooper.idleMainLooper();
                    android.widget.AbsListView list = (android.widget.AbsListView) d.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
                    System.out.println("CHOOSER " + d + " items=" + list.getAdapter().getCount());
                    list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
                    android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
                    System.out.println("CHOOSER started " + next);
                }
            } catch (Throwable t) {
                StringWriter w = new StringWriter();
                t.printStackTrace(new PrintWriter(w));
                String s = w.toString();
                failures.add(type.getSimpleName() + ": " + s);
            }
        }
        for (String f : failures) System.out.println("FAIL " + f);
        assertTrue(failures.size() + " screens failed", failures.isEmpty());
    }
}
