/*
 * Tests of the account screens against a server that setUp starts through JobTests, with a fresh
 * SDK and Ann logged in. The test object registers on DaltetiaManager.eventBus and records every
 * UpdateUserRequest in updates, in arrival order, so the tests can wait on the count and inspect
 * each request. The first test drives MainActivity's tabs, MyAccountFragment and logout. The
 * second changes the gender on the server directly, then edits the avatar and the profile in
 * EditUserActivity, and checks that untouched fields survive.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.android.fragments.MyAccountFragment;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.stub.server.DaltetiaStubServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAccountJobTest {

    private DaltetiaStubServer server;
    /**
     * A copy-on-write list because the bus adds to it while await reads its size from the test; in
     * the edit test, index 0 is the avatar request and index 1 the profile request.
     */
    private final List<UpdateUserRequest> updates = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onUserUpdated(UpdateUserRequest request) {
        updates.add(request);
    }

    @Before
    public void setUp() throws Exception {
        server = JobTests.startServer();
        JobTests.freshSdk();
        JobTests.logIn();
        // Registered after login, just before each test runs.
        DaltetiaManager.eventBus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        JobTests.stopServer(server);
    }

    /** J6 and J15: the tab icons switch the main pages; my account shows the profile, logout goes back to login. */
    @Test
    public void tabsSwitchPagesAndAccountPageLogsOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        JobTests.click(main.accountIcon);
        // The pages sit at index 0 for the account, 1 for tags and 2 for the community.
        assertEquals(0, main.pager.getCurrentItem());
        JobTests.click(main.community_icon);
        assertEquals(2, main.pager.getCurrentItem());
        JobTests.click(main.daltetiaIcon);
        assertEquals(1, main.pager.getCurrentItem());

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 finds the account page.
        MyAccountFragment account = (MyAccountFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        assertEquals("Ann Bee", account.userName.getText().toString());
        assertEquals(JobTests.EMAIL, account.userEmail.getText().toString());
        // Away from the screen the page takes no events; back on it, it takes them again.
        controller.pause();
        assertFalse(DaltetiaManager.eventBus.isRegistered(account));
        controller.resume();
        assertTrue(DaltetiaManager.eventBus.isRegistered(account));
        JobTests.click(account.getView().findViewById(R.id.disconnect));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The logout dialog's positive button ends MainActivity, and its finishing is the signal
        // to check what was started.
        JobTests.await("login opened", main::isFinishing);

        // Logout must open LoginActivity, leave the SDK logged out and remove Ann's user record
        // from the phone.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DaltetiaManager.getInstance().isLoggedIn());
        assertEquals(null, DaoManager.getInstance().getUser(JobTests.EMAIL));
    }

    /** Sets Ann's gender on the server, as her account page on the web would. */
    private void genderSetOnTheWeb(String gender) throws Exception {
        // A direct PUT with the app's token changes the server only, so the gender is absent from
        // what the phone holds until a server answer brings it.
        HttpURLConnection put = (HttpURLConnection) new URL(server.getUrl() + "/users/" + JobTests.EMAIL).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Authorization", "Bearer " + DeviceManager.getInstance().getAuthToken());
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"gender\":\"" + gender + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than 200 means the gender was not stored, and the later check on it would
        // mislead.
        assertEquals(200, put.getResponseCode());
    }

    /** J15: a new avatar is sent at once and kept; edited names and phone are saved on the phone and on the server, the rest of the profile kept. */
    @Test
    public void editedAvatarNamesAndPhoneAreSaved() throws Exception {
        // Setting "F" here lets the profile answer prove that fields not edited on the phone are
        // kept.
        genderSetOnTheWeb("F");
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertEquals("Ann Bee", edit.userName.getText().toString());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 JPEG is written to the cache, yet the request is expected to carry a PNG
            // data URL, so the avatar is re-encoded before sending.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 1 with PICTURE_PATH is fed straight in, as a picker's result would arrive.
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("PICTURE_PATH", photo.getAbsolutePath()));
        JobTests.await("avatar sent", () -> updates.size() == 1);
        assertTrue(updates.get(0).isSuccess());
        assertTrue(updates.get(0).getBody().getAvatarBase64().startsWith("data:image/png;base64,"));
        JobTests.await("avatar kept", () -> DaoManager.getInstance().getUser(JobTests.EMAIL).getAvatar_url() != null);
        String avatar = DaoManager.getInstance().getUser(JobTests.EMAIL).getAvatar_url();
        // The stored avatar URL must point under the server's /pictures/ path.
        assertTrue(avatar.startsWith(server.getUrl() + "/pictures/"));

        // This click switches the screen to editing, so the name and phone fields are opened for
        // input before text is set.
        JobTests.click(edit.findViewById(R.id.editUserInfos));
        edit.firstName.setText("Annie");
        edit.phoneNumber.setText("+33 6 12 34 56 78");
        assertTrue(edit.confirm.isEnabled());
        JobTests.click(edit.confirm);
        JobTests.await("profile sent", () -> updates.size() == 2);

        assertTrue(updates.get(1).isSuccess());
        assertEquals("Annie", updates.get(1).getResponse().body().getFirstName());
        // The phone is saved without spaces, so "+33 6 12 34 56 78" becomes "+33612345678" both in
        // the answer and on the phone.
        assertEquals("+33612345678", updates.get(1).getResponse().body().getPhoneNumber());
        assertEquals("F", updates.get(1).getResponse().body().getGender());
        assertEquals("Annie Bee", ((TextView) edit.findViewById(R.id.userName)).getText().toString());
        assertEquals("+33612345678", DaoManager.getInstance().getUser(JobTests.EMAIL).getPhone_number());
        // The profile save must leave the avatar URL stored earlier unchanged.
        assertEquals(avatar, DaoManager.getInstance().getUser(JobTests.EMAIL).getAvatar_url());
    }
}
