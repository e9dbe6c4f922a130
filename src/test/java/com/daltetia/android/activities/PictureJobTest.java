/*
 * Robolectric tests drive the tag editor's picture flows from end to end against a StandInSession
 * that stores one tag under SERIAL, logs in and answers the app's server calls. setUp grants
 * storage access and opens EditDaltetiaActivity for that serial. Each test then opens the picture
 * chooser through choose, feeds answers back with receiveResult, and checks the editor views, the
 * local DaoManager record and what the session's server holds. Saving runs in the background, so
 * server and database checks poll with await instead of asserting at once. tearDown stops the
 * session after every test.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.cocosw.bottomsheet.BottomSheet;
import com.daltetia.android.R;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PictureJobTest {

    /**
     * The serial the session stores the tag under; every editor intent passes it as DALTETIA_SN,
     * and the database and server lookups use the same value.
     */
    private static final long SERIAL = 163248648099L;
    /**
     * Created fresh in setUp and stopped in tearDown, so no server state carries over from one
     * test to the next.
     */
    private StandInSession session;
    /**
     * pictureWaitingToBeSentIsKeptAndSent replaces this editor more than once, and choose always
     * works on the current one.
     */
    private EditDaltetiaActivity edit;

    @Before
    public void setUp() throws Exception {
        // The tag is added and the session logged in before the editor is built, because the
        // editor is opened for SERIAL in the last step.
        session = new StandInSession();
        session.addTag(StandInSession.ANN, StandInSession.ANN_PASSWORD, SERIAL, "Keys");
        session.login();
        // Storage is granted up front so a click on choosePicture shows the chooser at once;
        // chooserShowsOnceStorageIsAllowed denies it again to test the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DALTETIA_SN must be a long extra; setup() takes the activity through create, start and
        // resume, so its views are ready.
        edit = Robolectric.buildActivity(EditDaltetiaActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditDaltetiaActivity.class)
                .putExtra("DALTETIA_SN", SERIAL)).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Opens the chooser of the editor and picks one of its items; returns what it starts. */
    private ShadowActivity.IntentForResult choose(int item) {
        // Clicking choosePicture shows a BottomSheet, which is read back as the most recent
        // dialog.
        click(edit.findViewById(R.id.choosePicture));
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView items = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Every entry of the sheet's grid is scanned. Only MenuItem entries whose id equals item
        // are clicked, and any other entries are skipped. If nothing matches, nothing is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i) instanceof MenuItem && ((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
            }
        }
        // What is returned is the next intent started for a result: a permission request for the
        // camera item, or the gallery intent.
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    /** J11: the camera item asks for the camera, then opens the camera screen; its picture comes back, is saved and served. */
    @Test
    public void cameraPictureComesBackAndIsSaved() throws Exception {
        // The camera item does not open the camera straight away; it first starts a permission
        // request with request code 1.
        ShadowActivity.IntentForResult ask = choose(R.id.camera);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        // The grant is recorded in the application shadow before the callback runs, so the
        // permission state the activity sees matches the answer passed with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the camera is allowed, the editor starts TakePictureActivity for a result.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        // A back-facing camera with id 0 is registered with ShadowCamera before
        // TakePictureActivity is built, so the screen finds a camera to use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        TakePictureActivity take = Robolectric.buildActivity(TakePictureActivity.class, camera.intent).setup().get();
        SurfaceView surface = (SurfaceView) take.findViewById(R.id.cameraSurfaceView);
        // The surface callback is called directly so that the preview setup runs inside the test.
        take.surfaceCreated(surface.getHolder());
        // Taking a picture shows the retry-or-confirm layout; confirming ends the camera screen
        // with its result.
        click(take.findViewById(R.id.take_picture));
        assertEquals(View.VISIBLE, take.findViewById(R.id.retryOrConfirmLayout).getVisibility());
        click(take.findViewById(R.id.confirm));

        // The result intent must be RESULT_OK and carry PICTURE_PATH pointing at a file that is
        // not empty.
        Intent picture = shadowOf(take).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        assertTrue(new File(picture.getStringExtra("PICTURE_PATH")).length() > 0);
        // The answer is sent back with the same intent the editor started, so it reaches the
        // editor under its request.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, picture);
        // With a picture present, the picture view shows and the pictogram view is hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.daltetia_picture).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.daltetia_picto).getVisibility());

        // Save asks for confirmation first; POSITIVE accepts it.
        click(edit.findViewById(R.id.save));
        press(DialogAction.POSITIVE);
        // The server's owner settings must end with icon NO_ICON, and the local record must gain a
        // picture URL once the upload is done.
        await("picture saved", () -> "NO_ICON".equals(session.ownerSettings(SERIAL).get("icon").getAsString()));
        await("picture kept", () -> DaoManager.getInstance().getDaltetia(SERIAL).getPicture_url() != null);
        String url = DaoManager.getInstance().getDaltetia(SERIAL).getPicture_url();
        // The PNG that was sent: its signature is 0x89, then "PNG".
        assertTrue(session.call("GET", url.substring(session.server.getUrl().length()), null, null).startsWith("PNG", 1));
    }

    /** J11: with the phone's pictures not yet allowed, the editor asks for them; once allowed, the chooser shows. */
    @Test
    public void chooserShowsOnceStorageIsAllowed() {
        // Both storage permissions are denied, so a click on choosePicture must ask for them
        // instead of showing the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit.findViewById(R.id.choosePicture));
        // Storage is requested with request code 2, which differs from the camera's code 1.
        ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertEquals(2, ask.requestCode);
        // Only READ_EXTERNAL_STORAGE is granted and reported back, and that alone is enough for
        // the chooser to appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});

        // The chooser counts as shown only if the latest dialog is a BottomSheet that is also
        // currently showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheet && ShadowDialog.getLatestDialog().isShowing());
    }

    /** J11: the gallery item asks the system for an image; the one picked shows in the editor. */
    @Test
    public void galleryPictureShowsInTheEditor() {
        ShadowActivity.IntentForResult gallery = choose(R.id.gallery);
        assertEquals(2, gallery.requestCode);
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // An 8×8 PNG is registered for this content URI in the shadow content resolver, so the
        // editor can read real image bytes when the result arrives.
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The picked image comes back as the data URI of a RESULT_OK intent.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));

        assertEquals(View.VISIBLE, edit.findViewById(R.id.daltetia_picture).getVisibility());
        // A newly picked picture makes the picture view visible and enables save.
        assertTrue(edit.findViewById(R.id.save).isEnabled());
    }

    /**
     * J11: a picture saved while its upload still waits (its copy in the avatar folder, as the save
     * stores it) is kept when a new pick is cancelled, and goes to the server with a later new name.
     */
    @Test
    public void pictureWaitingToBeSentIsKeptAndSent() throws Exception {
        // An 8×8 PNG is written into AVATAR_DIR as the picture still waiting to be sent; mkdirs
        // creates the folder if it is not there yet.
        File waiting = new File(StoragePaths.AVATAR_DIR, "tagly_avatar1.jpg");
        waiting.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(waiting)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The local record is made to point at that file with icon NO_ICON, which is the state a
        // saved picture is in before its upload.
        Daltetia tag = DaoManager.getInstance().getDaltetia(SERIAL);
        tag.setPicture_url(waiting.getAbsolutePath());
        tag.setIcon("NO_ICON");
        DaoManager.getInstance().updateDaltetia(tag);
        // The editor from setUp was built before this record changed, so a new editor is built to
        // load it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDaltetiaActivity.class).putExtra("DALTETIA_SN", SERIAL);
        edit = Robolectric.buildActivity(EditDaltetiaActivity.class, intent).setup().get();

        // A new picture is picked from the gallery and the edit is then cancelled; the waiting
        // file must still exist afterwards.
        ShadowActivity.IntentForResult gallery = choose(R.id.gallery);
        Uri image = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        click(edit.findViewById(R.id.cancel));
        assertTrue(waiting.exists());

        // A third editor, built from the same intent, changes only the name and saves.
        edit = Robolectric.buildActivity(EditDaltetiaActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.daltetia_name_editText)).setText("House keys");
        click(edit.findViewById(R.id.save));
        press(DialogAction.POSITIVE);
        // Once the server shows the new alias, daltetia_picture must hold a primitive value rather
        // than JSON null, which shows the waiting picture was sent along with the save.
        await("renamed", () -> "House keys".equals(session.ownerSettings(SERIAL).get("daltetia_alias").getAsString()));
        assertTrue(session.ownerSettings(SERIAL).get("daltetia_picture").isJsonPrimitive());
    }
}
