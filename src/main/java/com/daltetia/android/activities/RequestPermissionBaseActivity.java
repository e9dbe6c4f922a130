package com.daltetia.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.rating.impl.GooglePlayRatingProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.daltetia.android.R;
import com.daltetia.android.tools.ObjectStore;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.jobs.AddDaltetiaJob;
import com.daltetia.sdk.jobs.JobRecord;
import com.daltetia.sdk.state.BackupTask;
import com.daltetia.sdk.state.Marker;
import com.daltetia.sdk.state.PermissionEvent;
import com.daltetia.sdk.dao.model.Daltetia;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cocosw.bottomsheet.BottomSheet;

/**
 * Base activity that asks for camera, storage and fine-location permissions and resumes the
 * action that needed them. Permission request codes are 1 for camera, 2 for storage and 3 for
 * fine location. Activity result codes are 1 for TakePictureActivity and 2 for the gallery picker,
 * a separate numbering from the permission codes.
 */
public class RequestPermissionBaseActivity extends AppCompatActivity {

    private static String logTag = RequestPermissionBaseActivity.class.getCanonicalName();

    /**
     * Action to resume when storage request 2 is granted. It is compared by exact string against
     * "CHOOSE_PICTURE", "BACKUP_DALTETIA" and "RESTORE_DALTETIA"; empty means nothing to resume.
     */
    private String pendingAction = "";

    private MaterialDialog permissionDialog;
    private MaterialDialog locationDialog;
    private Dialog playServicesErrorDialog;
    private Dialog playServicesResolutionDialog;
    private String chooserTitle;
    /**
     * Static, so the 30 s throttle in requestLocationPermission is shared by every instance of
     * this class and its subclasses. It is reset to 0 in onResume.
     */
    private static long lastLocationRequestTime = 0;

    /**
     * Keyed by menu item ids, like the listener of showPictureChooser.
     */
    protected DialogInterface.OnClickListener pictureSourceClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case R.id.camera:
                    // With the camera already granted, capture starts directly. Otherwise the user
                    // either gets the settings dialog or is asked with request code 1, which
                    // onRequestPermissionsResult handles.
                    if (ContextCompat.checkSelfPermission(RequestPermissionBaseActivity.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionBaseActivity.this,
                                Manifest.permission.CAMERA)) {
                            permissionDialog.setContent(R.string.dialog_message_permission_camera);
                            permissionDialog.show();
                        } else {
                            ActivityCompat.requestPermissions(RequestPermissionBaseActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    1);
                        }
                    } else {
                        startActivityForResult(new Intent(RequestPermissionBaseActivity.this, TakePictureActivity.class), 1);
                    }
                    break;
                case R.id.gallery: {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, chooserTitle), 2);
                }
                break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
        Apptentive.setRatingProvider(new GooglePlayRatingProvider());


        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setStatusBarTintColor(getResources().getColor(R.color.black));

        // Dialogs are rebuilt on every start and replace those from an earlier start. Before the
        // first onStart permissionDialog is null, which is why several paths check it.
        initDialogs();
    }
    @Override
    protected void onStop() {
        Apptentive.onStop(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, TakePictureActivity.class), 1);
                } else {
                    if (permissionDialog != null) {
                        permissionDialog.setContent(R.string.dialog_message_permission_camera);
                        permissionDialog.show();
                    }
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A READ grant does not imply WRITE, so folders are created only when write
                    // access is also held.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //create folder
                        File folder = new File(StoragePaths.ROOT_DIR);
                        if(!folder.exists()) {
                            // mkdir creates only the last level, so it fails when ROOT_DIR's
                            // parent is missing. The backup folder uses mkdirs.
                            folder.mkdir();
                        }
                        //create folder
                        File backup_folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
                        if(!backup_folder.exists()) {
                            backup_folder.mkdirs();
                        }
                    }

                    // This mirrors the granted branch of startStorageAction, and both must change
                    // together.
                    if (pendingAction.equals("CHOOSE_PICTURE")) {
                        showPictureChooser();
                    } else if (pendingAction.equals("BACKUP_DALTETIA")) {

                        AddDaltetiaJob job = new AddDaltetiaJob(daltetia, null);
                        JobRecord record = new JobRecord(job, DaltetiaManager.getInstance().getCurrentUser().getEmail());
                        File backup_folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
                        // The backup file is named by serial number, e.g. serial 1234 gives
                        // ROOT_DIR/DalteTia_BACKUP_FOLDER/1234.
                        File file = new File(backup_folder, String.valueOf(daltetia.getSerial_number()));

                        ObjectStore.saveObject(this, record, file.getAbsolutePath());
                    } else if (pendingAction.equals("RESTORE_DALTETIA")) {
                        DaltetiaManager.getInstance().resumeBackupJobs(this);
                    }
                } else {
                    if (permissionDialog != null) {
                        permissionDialog.setContent(R.string.dialog_message_permission_storage);
                        permissionDialog.show();
                    }
                }
                return;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DaltetiaManager.getInstance().eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.GARANTED));
                } else {
                    permissionDialog.setContent(R.string.dialog_message_permission_location);
                    permissionDialog.show();
                }
                return;
            }
        }
    }

    /**
     * permissionDialog opens this app's details screen in its own task, where permissions can be
     * granted by hand. Its message is set for the relevant permission before each show.
     * locationDialog opens the system location settings.
     */
    private void initDialogs(){
        chooserTitle = getResources().getString(R.string.button_editDaltetia_selectPhoto);
        permissionDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_permission).cancelable(false).positiveText(R.string.button_turnOn).negativeText(R.string.button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .build();

        locationDialog = new MaterialDialog.Builder(this)
                .title(R.string.notification_title_locationActivation_android).content(R.string.notification_message_locationActivation_android)
                .cancelable(false)
                .positiveText(R.string.button_turnOn).negativeText(R.string.button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting lets the first location request after each resume through immediately.
        lastLocationRequestTime = 0;
        // Check device for Play Services APK.
        checkPlayServices();

        // Guarded because greenrobot EventBus throws when the same subscriber registers twice, and
        // subclasses also register in their own onResume.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    protected boolean checkPlayServices() {
        boolean available = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                playServicesErrorDialog = GooglePlayServicesUtil.
                        getErrorDialog(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                                this, 0);

                if (!playServicesErrorDialog.isShowing()) {
                    playServicesErrorDialog.show();
                }
            } else if (apiAvailability.isUserResolvableError(resultCode)) {
                playServicesResolutionDialog = apiAvailability.getErrorDialog(this, resultCode, 9000);

                if (!playServicesResolutionDialog.isShowing()) {
                    playServicesResolutionDialog.show();
                }
            } else {
                Logger.i(logTag, "This device is not supported.");
                finish();
            }
            available = false;
        }
        return available;
    }

    @Override
    protected void onPause() {
        // Dialogs are dismissed before pausing so they do not outlive this window. Unregistering
        // pairs with the register in onResume, so events arrive only while resumed.
        if (playServicesErrorDialog != null && playServicesErrorDialog.isShowing()) {
            playServicesErrorDialog.dismiss();
        }
        if (playServicesResolutionDialog != null && playServicesResolutionDialog.isShowing()) {
            playServicesResolutionDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }
        super.onPause();
    }

    /**
     * Shows the picture chooser once READ storage is held. It stores "CHOOSE_PICTURE" as
     * pendingAction, so a grant from this path shows the chooser.
     */
    protected void ensureStoragePermission() {

        pendingAction = "CHOOSE_PICTURE";
        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                if (permissionDialog != null) {
                    permissionDialog.setContent(R.string.dialog_message_permission_storage);
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
                }
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            showPictureChooser();
        }
    }

    public void showPictureChooser() {
        new BottomSheet.Builder(RequestPermissionBaseActivity.this).title(chooserTitle).sheet(R.menu.choose_picture).listener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(String.valueOf(which), "2131690128");
                        switch (which) {
                            case R.id.camera:
                                if (ContextCompat.checkSelfPermission(RequestPermissionBaseActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Should we show an explanation?
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(RequestPermissionBaseActivity.this,
                                            Manifest.permission.CAMERA)) {
                                        // Show an explanation to the user *asynchronously* -- don't block
                                        // this thread waiting for the user's response! After the user
                                        // sees the explanation, try again to request the permission.
                                        permissionDialog.setContent(R.string.dialog_message_permission_camera);
                                        permissionDialog.show();
                                    } else {

                                        // No explanation needed, we can request the permission.
                                        ActivityCompat.requestPermissions(RequestPermissionBaseActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                1);
                                    }
                                } else {
                                    startActivityForResult(new Intent(RequestPermissionBaseActivity.this, TakePictureActivity.class), 1);
                                }
                                break;
                            case R.id.gallery: {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, chooserTitle), 2);
                            }
                            break;
                        }
                    }
                }).show();
    }

    protected void requestLocationPermission(){
        // At most one check per 30000 ms: a call at t=0 runs, one at t=10 s is ignored, and one at
        // t=31 s runs. The timestamp is set even when permission is already held, so that call
        // also counts.
        if (System.currentTimeMillis() - lastLocationRequestTime > 30000) {
            lastLocationRequestTime = System.currentTimeMillis();
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    if (permissionDialog != null) {
                        permissionDialog.setContent(R.string.dialog_message_permission_location);
                        if (!permissionDialog.isShowing()) {
                            permissionDialog.show();
                        }
                    }
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            3);
                }
            }
        }
    }

    /**
     * Daltetia to back up once storage access is available.
     */
    private Daltetia daltetia = null;
    /**
     * The action is stored before the check so the code 2 permission callback can resume it. With
     * the storage permission it needs already held, it runs now.
     */
    protected void startStorageAction(String action) {

        pendingAction = action;
        // A backup writes its file, so it needs WRITE storage; the other actions need READ.
        String permission = action.equals("BACKUP_DALTETIA") ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                if (permissionDialog != null) {
                    permissionDialog.setContent(R.string.dialog_message_permission_storage);
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
                }
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        2);
            }
        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //create folder
                File folder = new File(StoragePaths.ROOT_DIR);
                if(!folder.exists()) {
                    folder.mkdir();
                }
                //create folder
                File backup_folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
                if(!backup_folder.exists()) {
                    backup_folder.mkdirs();
                }
            }

            if (action.equals("CHOOSE_PICTURE")) {
                showPictureChooser();
            } else if (action.equals("BACKUP_DALTETIA")) {

                // Needs daltetia set beforehand; onStorgePermissionRequested sets it before calling
                // this.
                AddDaltetiaJob job = new AddDaltetiaJob(daltetia, null);
                JobRecord record = new JobRecord(job, DaltetiaManager.getInstance().getCurrentUser().getEmail());
                File backup_folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
                File file = new File(backup_folder, String.valueOf(daltetia.getSerial_number()));

                ObjectStore.saveObject(this, record, file.getAbsolutePath());
            } else if (action.equals("RESTORE_DALTETIA")) {
                DaltetiaManager.getInstance().resumeBackupJobs(this);
            }
        }

    }

    /**
     * Priority 1 delivers before subscribers with the default priority 0 for the same event, on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLocationPermissionRequested(PermissionEvent permissionEvent) {
        // Only REQUESTED triggers a request. The GARANTED events this class posts for code 3 pass
        // through ignored.
        if(permissionEvent.getState() == PermissionEvent.PermissionState.REQUESTED){
            requestLocationPermission();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onStorgePermissionRequested(BackupTask backupTask) {
        // Only BACKUP mode with a non-null daltetia is handled here.
        if(backupTask.getMode() == BackupTask.BackupMode.BACKUP && backupTask.getDaltetia() != null){
            daltetia = backupTask.getDaltetia();
            startStorageAction("BACKUP_DALTETIA");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLogoutEvent(Marker logoutEvent) {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finishAffinity();
    }

}
