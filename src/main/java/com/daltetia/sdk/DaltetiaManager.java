/*
 * Central singleton of the SDK. It builds the event bus and the job queue, then reacts to bus
 * events such as ownership results, new positions, BLE state changes, API request results and push
 * notifications. It answers by updating local DAO records and queuing background jobs. init must
 * run before getInstance returns anything, and it decides whether to reconnect the socket from the
 * stored token. Most write methods cancel queued jobs with one tag and add a new job inside the
 * cancel callback, so only the latest request of that kind stays pending. identities and
 * nearbyAddresses gather devices between position events and are handed to a SavePositionJob.
 */
package com.daltetia.sdk;

import android.Manifest;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.apptentive.android.sdk.Apptentive;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.crashlytics.android.Crashlytics;
import com.jaredrummler.android.device.DeviceName;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceIterator;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.orhanobut.logger.Logger;
import com.securepreferences.SecurePreferences;
import com.daltetia.android.subscriber.SubscriberIndex;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.ObjectStore;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.CharacteristicId;
import com.daltetia.sdk.ble.DeviceInfoTransaction;
import com.daltetia.sdk.ble.FirmwareUpdateTransaction;
import com.daltetia.sdk.ble.OwnershipAuthTransaction;
import com.daltetia.sdk.ble.RingState;
import com.daltetia.sdk.ble.RssiTracker;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.ConnectResult;
import com.daltetia.sdk.events.ConnectResultHolder;
import com.daltetia.sdk.events.StringHolder;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.events.DaltetiaModelListRefreshCompleteEvent;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Model;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.jobs.AddDaltetiaJob;
import com.daltetia.sdk.jobs.DownloadFirmwareJob;
import com.daltetia.sdk.jobs.FetchMessageJob;
import com.daltetia.sdk.jobs.JobRecord;
import com.daltetia.sdk.jobs.PostNewMessageJob;
import com.daltetia.sdk.jobs.SavePositionJob;
import com.daltetia.sdk.jobs.UnshareDaltetiaJob;
import com.daltetia.sdk.jobs.UpdateDeviceJob;
import com.daltetia.sdk.jobs.UpdateUserJob;
import com.daltetia.sdk.jobs.UpdateDaltetiaFriendJob;
import com.daltetia.sdk.jobs.UpdateDaltetiaJob;
import com.daltetia.sdk.jobs.DaltetiaFoundJob;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.holders.LocationAddresses;
import com.daltetia.sdk.holders.DaltetiaHolder;
import com.daltetia.sdk.holders.DaltetiaSummary;
import com.daltetia.sdk.socket.SocketManager;
import com.daltetia.sdk.state.BundleMessage;
import com.daltetia.sdk.state.Marker;
import com.daltetia.sdk.state.NameHolder;
import com.daltetia.sdk.state.PermissionEvent;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.LoginResponse;
import com.daltetia.sdk.ws.model.Position;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.DaltetiaIdentity;
import com.daltetia.sdk.ws.request.GetDevicesRequest;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaStringRequest;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaltetiaManager {
    /**
     * A zero-length array used only as a monitor; backupDaltetia holds it while writing the
     * saved-data file, and it is public, so other code can serialize on the same object.
     */
    public static final Object[] lock = new Object[0];
    static final String logTag = DaltetiaManager.class.getSimpleName();
    /**
     * Set once by init; getInstance returns null until init has run.
     */
    static DaltetiaManager instance;
    private final SecurePreferences preferences;
    /**
     * Static so other classes can post through DaltetiaManager.eventBus; it is assigned in the
     * constructor, which init calls only once.
     */
    public static EventBus eventBus;
    /**
     * Filled by onNewPosition and by onDeviceStateEvent on long-term reconnects. Each
     * SavePositionJob takes the current list, and the field is then replaced by a new empty list.
     */
    ArrayList<DaltetiaIdentity> identities = new ArrayList<>();
    /**
     * Keys of recently discovered entries from getChipoloDevices, with the same hand-off and
     * replacement as identities.
     */
    ArrayList<String> nearbyAddresses = new ArrayList<>();
    public static JobManager jobManager;
    private Context context;
    /**
     * Lives in the app's private files directory; backupDaltetia writes the serial number and keys
     * into it.
     */
    File savedDataFile;
    /**
     * Told through dataChanged after each backupDaltetia write attempt, so the saved-data file can
     * be picked up by Android backup.
     */
    BackupManager backupManager;

    /**
     * Builds preferences, the bus and the job queue, then registers this object on the bus.
     * jobManager is assigned before register, because subscriber methods add jobs as soon as
     * events arrive.
     */
    DaltetiaManager(Context context) {
        this.context = context;
        preferences = new SecurePreferences(context);

        // The generated SubscriberIndex supplies the subscriber methods; exceptions thrown by
        // subscribers are logged, and events with no subscriber are neither logged nor reposted.
        eventBus = EventBus.builder().addIndex(new SubscriberIndex()).logSubscriberExceptions(true).logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        // Debug is reported as enabled, but d and v discard their text; only errors reach Logger.
        // The queue keeps between one and three consumer threads, with a load factor of 3 pending
        // jobs per consumer.
        Configuration configuration = new Configuration.Builder(context).customLogger(new CustomLogger() {
            @Override
            public boolean isDebugEnabled() {
                return true;
            }

            @Override
            public void d(String text, Object... args) {

            }

            @Override
            public void e(Throwable t, String text, Object... args) {
                t.printStackTrace();
                // text is formatted with String.format before logging; extra args beyond the
                // format specifiers are ignored.
                Logger.e(String.format(text, args), t);
            }

            @Override
            public void e(String text, Object... args) {
                Logger.e(String.format(text, args));
            }

            @Override
            public void v(String text, Object... args) {
            }
        }).minConsumerCount(1).maxConsumerCount(3).loadFactor(3).build();

        jobManager = new JobManager(configuration);
        // Registration comes last so every field used by the subscriber methods is already set.
        eventBus.register(this);
        savedDataFile = new File(context.getFilesDir(), "daltetia_saved_data");
        backupManager = new BackupManager(context);
    }

    /**
     * Repeated calls do nothing once instance exists. The order matters: the manager comes first,
     * so getInstance works inside the other initializers, and DaoManager must be ready before
     * getCurrentUser is called below.
     */
    public static void init(Application context) {
        if (instance == null) {
            instance = new DaltetiaManager(context);
            DeviceManager.init(context);
            DaoManager.init(context);
            DaltetiaBleManager.initialize(context);
            LocationService.init(context);
            SocketManager.initialize(context);
            // A stored token counts as logged in. If the user row is missing from the database
            // despite the token, a token refresh is requested.
            if (DaltetiaManager.getInstance().isLoggedIn()) {
                SocketManager.getInstance().connect();
                if (DaltetiaManager.getInstance().getCurrentUser() == null) {
                    DaltetiaApiClient.getInstance().refreshToken();
                }
            }
        }
    }

    public static DaltetiaManager getInstance() {
        return instance;
    }


    /**
     * Each file in the backup folder is read back as a JobRecord. Only records whose tag equals
     * the current user's email are re-queued, so nothing runs when no user email is stored. An
     * exception for one record is logged and the loop moves on to the next file.
     */
    public static void resumeBackupJobs(Context mContext) {
        DaltetiaManager manager = DaltetiaManager.getInstance();
        String userEmail = manager.getUserEmail();
        JobRecord jobRecord;
        File dir = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    jobRecord = (JobRecord) ObjectStore.loadObject(mContext, files[i].getAbsolutePath());
                    if (jobRecord != null) {
                        try {
                            if (userEmail != null && userEmail.equals(jobRecord.getTag())) {
                                AddDaltetiaJob job = jobRecord.getJob();
                                // A fresh job is built from the stored job's daltetia and code
                                // rather than re-adding the stored job.
                                AddDaltetiaJob addDaltetiaJob = new AddDaltetiaJob(job.getDaltetia(), job.getCode());
                                jobManager.addJobInBackground(addDaltetiaJob);
                            }
                        } catch (Exception e) {
                            Logger.t(logTag).e(e.getMessage());
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The serial number, cipher and authentication key are written as a header into savedDataFile
     * while holding lock. dataChanged is called even when the write failed and only the
     * IOException was logged.
     */
    private void backupDaltetia(Daltetia daltetia) {
        Long serialNumber = daltetia.getSerial_number();
        String cipher = daltetia.getMsn_cipher();
        String authentication = daltetia.getAuthentication_key();
        try {
            synchronized (lock) {
                // Mode "rw" creates the file when it does not yet exist.
                RandomAccessFile file = new RandomAccessFile(savedDataFile, "rw");
                ImageUtils.writeFileHeader(file, serialNumber, cipher, authentication);
                file.close();
            }
        } catch (IOException e) {
            Logger.t(logTag).e(logTag, "Unable to backupDaltetia");
            Crashlytics.logException(e);
        }
        backupManager.dataChanged();


    }

    public SecurePreferences getPreferences() {
        return preferences;
    }

    /**
     * Checks only that a token is stored, not whether the server still accepts it.
     */
    public boolean isLoggedIn() {
        String token = preferences.getString(DeviceManager.AUTH_TOKEN_KEY, null);
        return token != null;
    }

    /**
     * Looks up the user by the stored email; init treats a null result as a sign that the token
     * must be refreshed.
     */
    public User getCurrentUser() {
        return DaoManager.getInstance().getUser(getUserEmail());
    }

    @Nullable
    public String getUserEmail() {
        return preferences.getString(DeviceManager.CURRENT_USER_KEY, null);
    }

    /**
     * The new UpdateUserJob is added only in the callback, after cancelling every queued job
     * tagged UpdateUserJob.TAG has finished. A burst of calls therefore leaves just the latest
     * user data pending.
     */
    public void updateUser(final User user, @Nullable String picturePath) {
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                jobManager.addJobInBackground(new UpdateUserJob(user, picturePath));
            }
        }, TagConstraint.ALL, UpdateUserJob.TAG);
    }

    /**
     * Shorthand for saveDaltetia with no new picture.
     */
    public void updateDaltetia(final Daltetia daltetia) {
        saveDaltetia(daltetia, null);
    }

    public void saveDaltetia(final Daltetia daltetia, @Nullable String picturePath) {
        // Same cancel-then-add order as updateUser: only the latest daltetia data is queued after
        // older UpdateDaltetiaJobs are cancelled.
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                jobManager.addJobInBackground(new UpdateDaltetiaJob(daltetia, picturePath));
            }
        }, TagConstraint.ALL, UpdateDaltetiaJob.TAG);
    }

    /**
     * Follows the cancel-then-add order for friend settings, keyed on UpdateDaltetiaFriendJob.TAG.
     */
    public void saveDaltetiaFriend(final Daltetia daltetia, final DaltetiaHasFriend daltetiaHasFriend, @Nullable String picturePath) {
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                jobManager.addJobInBackground(new UpdateDaltetiaFriendJob(daltetia, daltetiaHasFriend, picturePath));
            }
        }, TagConstraint.ALL, UpdateDaltetiaFriendJob.TAG);
    }


    /**
     * Counter for ids of locally created messages. It starts at -1 and only ever decreases.
     */
    private long lastMessageId = -1;

    /**
     * The new id is one below both the counter and the thread's last message id. Starting at -1
     * with a last id of 10 gives min(-2, 9) = -2, and the next call gives -3. If the thread's last
     * id is already -5, the result is min(-4, -6) = -6. The message is returned at once, while
     * PostNewMessageJob sends it in the background.
     */
    public Message createMessage(String body, Long daltetiaId) {
        lastMessageId = Math.min(lastMessageId - 1, DaoManager.getInstance().getThread(daltetiaId).getLast_message_id() - 1);
        Message message = new Message(body, new Date(), "MESSAGE", lastMessageId, DaltetiaManager.getInstance().getUserEmail(), daltetiaId);
        jobManager.addJobInBackground(new PostNewMessageJob(daltetiaId, message));
        return message;


    }

    /**
     * Connects with the ownership authentication transaction followed by the device info
     * transaction. The state listener only logs; the outcome of ownership reaches the bus as a
     * ConnectResult.
     */
    public void connectDevice(BleDevice bleDevice) {

        bleDevice.connect(new OwnershipAuthTransaction(), new DeviceInfoTransaction(), new BleDevice.StateListener() {
            @Override
            public void onEvent(StateEvent e) {
                Logger.t(logTag).v(e.toString());
                if (e.didEnter(BleDeviceState.INITIALIZED)) {
                }
            }
        }, new BleDevice.ConnectionFailListener() {
            @Override
            public Please onEvent(ConnectionFailEvent e) {
                // Failed attempts are retried until their total attempt time reaches 60 seconds.
                // After that, crash keys are recorded, a FAIL result is posted, and retrying
                // stops.
                if (e.attemptTime_total().gte(60.0)) {
                    Crashlytics.setString("daltetia_mac_address", bleDevice.getMacAddress());
                    Crashlytics.setString("highest_level_reached", e.highestStateReached_latest().name());
                    Crashlytics.setInt("failure_count", e.failureCountSoFar());
                    Crashlytics.log(e.toString());
                    Crashlytics.logException(new Exception("takeOWnership ; ConnectionFailEvent ; OwnershipReasonFail; userEmail=" + DaltetiaManager.getInstance().getUserEmail()));
                    // The message is null, so onOwnershipEvent routes this result to a sticky
                    // ConnectResultHolder rather than creating a daltetia.
                    eventBus.post(new ConnectResult(e.device(), ConnectResult.ConnectStatus.FAIL.ordinal(), null));

                    return Please.doNotRetry();
                }
                return Please.retry();
            }
        });
    }

    /**
     * The device's appData slot holds an RssiTracker; a device counts as active only when that
     * tracker exists and reports ready. A null device gives false.
     */
    public boolean isDeviceActive(BleDevice bleDevice) {
        boolean isActive = false;
        if (bleDevice != null) {
            RssiTracker tracker = bleDevice.appData();
            isActive = tracker != null && tracker.isReady();
        }
        return isActive;
    }

    public boolean isDaltetiaConnected(Daltetia daltetia) {
        return isDeviceActive(DaltetiaBleManager.getInstance().getDevice(daltetia));
    }

    /**
     * The manufacturer MAC and the numeric MAC are read from the device before the asynchronous
     * cancel, so the job carries the values from call time. Every queued job tagged
     * DaltetiaFoundJob.TAG is cancelled, whatever its device, before the new one is added.
     */
    public void updateDevicePosition(final BleDevice device, final Position position) {
        final String manufacturerMac = BleUtils.getManufacturerMac(device);
        final Long macAsLong = BleUtils.getMacAsLong(device);
        jobManager.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                jobManager.addJobInBackground(new DaltetiaFoundJob(manufacturerMac, position, macAsLong));
            }
        }, TagConstraint.ALL, DaltetiaFoundJob.TAG);
    }

    /**
     * The id arrives as text and is parsed as a Double, so "42" becomes 42.0; non-numeric text
     * throws NumberFormatException before any job is added.
     */
    public void fetchMessage(String value) {
        Double messageId = Double.parseDouble(value);
        jobManager.addJobInBackground(new FetchMessageJob(messageId));
    }

    /**
     * The server logout is called first, while the token is still stored. Then the token, the user
     * email, the firmware list timestamp, the sentTokenToServer flag and the refresh token are
     * removed, so isLoggedIn becomes false. The database is cleared, and a Marker is posted to
     * announce the logout.
     */
    public void logout() {
        DaltetiaApiClient.getInstance().logout();

        this.preferences.edit().remove(DeviceManager.AUTH_TOKEN_KEY)
                .remove(DeviceManager.CURRENT_USER_KEY)
                .remove(DeviceManager.LAST_FIRMWARE_LIST_UPDATE_KEY)
                .remove("sentTokenToServer")
                .remove(DeviceManager.REFRESH_TOKEN_KEY)
                .apply();
        DaoManager.getInstance().clearAll();
        eventBus.post(new Marker());
    }

    /**
     * Runs only for a connected daltetia. The firmware revision characteristic is read first, and
     * the OTA starts from that read's callback. The callback does not check the read result.
     */
    public void performOta(Daltetia daltetia) {
        if (isDaltetiaConnected(daltetia)) {
            final BleDevice device= DaltetiaBleManager.getInstance().getDevice(daltetia);
            if (device== null) {
                return;
            }
            // Clears the GATT cache through the hidden BluetoothGatt.refresh() method
            try {
                // A failure of the reflective refresh is only logged, and the update still goes
                // ahead.
                device.getNativeGatt().getClass().getMethod("refresh", (Class[]) null).invoke(device.getNativeGatt(), (Object[]) null);
            } catch (Exception localException) {
                Logger.t(logTag).w("Refresh error %s", localException);
            }

            device.read(CharacteristicId.FIRMWARE_REVISION.getUUID(), new BleDevice.ReadWriteListener() {
                @Override
                public void onEvent(ReadWriteEvent e) {
                    handleReadWriteEvent(e);
                }

                public void handleReadWriteEvent(ReadWriteEvent result) {
                    Model model = DaoManager.getInstance().getModel(BleUtils.getDeviceFirstDigit(device));
                    // The model is chosen by the device's first digit. The transaction name is
                    // built from the model id and version, so id 3 with version "1.2" gives
                    // "firmware_3_1.2".
                    device.performOta(new FirmwareUpdateTransaction("firmware_" + model.getId() + "_" + model.getVersion()));

                }
            });
        }

    }

    /**
     * The unshare request is queued before the local record is looked up.
     */
    public void unshareDaltetia(Long serialNumber, String email) {
        jobManager.addJobInBackground(new UnshareDaltetiaJob(serialNumber, email));
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
        // The unshare job is always queued. The local record and the BLE connection are removed
        // only for a shared daltetia.
        if (daltetia.isShared()) {
            DaoManager.getInstance().deleteDaltetia(daltetia);
            DaltetiaBleManager.getInstance().disconnectDaltetia(serialNumber);
        }
    }

    /**
     * Runs on its own bus thread. It first refreshes device info, then passes the received name to
     * Apptentive's push integration.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(NameHolder nameHolder) {
        updateDeviceInfo();

        Apptentive.setPushNotificationIntegration(context, 0, nameHolder.getName());
    }

    /**
     * The running app version is the literal 66. An update is queued only for a logged-in user
     * with a stored device row, and only when the stored version differs or the push token has not
     * yet been sent. cancelJobs blocks until pending UpdateDeviceJobs are cancelled, unlike
     * cancelJobsInBackground used elsewhere.
     */
    public void updateDeviceInfo() {
        String deviceId = DeviceManager.getInstance().loadDeviceUuid();
        Device device = DaoManager.getInstance().getDevice(deviceId);

        if (device != null && isLoggedIn()) {
            if (device.getApp_version() != 66 || !DeviceManager.getInstance().hasSentTokenToServer()) {
                jobManager.cancelJobs(TagConstraint.ALL, UpdateDeviceJob.TAG);
                device.setApp_version(66);
                device.setModel(DeviceName.getDeviceInfo(context).model);
                device.setManufacturer(DeviceName.getDeviceInfo(context).manufacturer);
                device.setOs("Android");
                device.setVersion(Build.VERSION.RELEASE);
                jobManager.addJobInBackground(new UpdateDeviceJob(device));
            }
        }


    }

    /**
     * Crash-reporting identity is set only after a successful login and only when a GCM token
     * already exists. It uses the device UUID as the id and the response user for the email and
     * name.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLoginEvent(LoginRequest event) {

        if (event.isSuccess() && DeviceManager.getInstance().getGcmToken() != null) {
            LoginResponse r = event.getResponse().body();
            ResponseUser u = r.getUser();

            Crashlytics.setUserIdentifier(DeviceManager.getInstance().loadDeviceUuid());
            Crashlytics.setUserEmail(u.getEmail());
            Crashlytics.setUserName(u.toString());
        }
    }

    /**
     * Runs on the main thread at priority 99, ahead of lower-priority main-thread subscribers. The
     * scanning flag is cleared and periodic scanning restarts on both branches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
    public void onOwnershipEvent(ConnectResult event) {
        DaltetiaBleManager.isScanningChipolo = false;
        if (event.getMessage() != null) {
            // A non-null message means ownership data arrived. The daltetia is created and stored
            // even when the status is CANCEL or FAIL; those two are only logged.
            Daltetia daltetia = DaoManager.getInstance().createDaltetia(event.getDevice(), event.getMessage());

            if (event.hasStatus(ConnectResult.ConnectStatus.CANCEL)) {
                Crashlytics.logException(new Exception("OwnershipEvent Reason Cancel  ;serialNumber=" + daltetia.getSerial_number() + "userEmail=" + getUserEmail()));
            } else if (event.hasStatus(ConnectResult.ConnectStatus.FAIL)) {
                Crashlytics.logException(new Exception("OwnershipEvent Reason Fail  ;serialNumber=" + daltetia.getSerial_number() + "userEmail=" + getUserEmail()));
            }
            Logger.i("Ownership success");
            // The serial number and keys are written to the backup file before the daltetia is
            // added to the database.
            backupDaltetia(daltetia);
            DaoManager.getInstance().insertDaltetia(daltetia);
            // Posted sticky, so a subscriber that registers later still receives the new daltetia.
            eventBus.postSticky(new com.daltetia.sdk.events.DaltetiaHolder(daltetia));
            // Ringing starts only when the Bluetooth adapter is on.
            if (DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.ON)) {
                DaltetiaBleManager.getInstance().startRinging(daltetia);
            }
        } else {
            eventBus.postSticky(new ConnectResultHolder(event));
        }

        DaltetiaBleManager.getInstance().startPeriodicScan();
    }

    /**
     * If a daltetia info update fails, the daltetia is reloaded from the server using the request
     * body, so the local copy matches the server again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onDaltetiaUpdateEvent(DaltetiaUpdateRequest event) {
        if (!event.isSuccess() && event.getType().equals(ApiMethod.UPDATE_DALTETIA_INFO)) {
            DaltetiaApiClient.getInstance().reloadDaltetia(event.getBody());
        }

        // The avatar folder is deleted after every daltetia update result, successful or not.
        ImageUtils.deleteRecursive(new File(StoragePaths.AVATAR_DIR));

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onUserUpdateEvent(UpdateUserRequest event) {
        // Runs after every user update result and removes the user avatar directory.
        ImageUtils.deleteRecursive(new File(StoragePaths.USER_AVATAR_DIR));

    }

    /**
     * A successful device list refresh can bring a stored device row, so device info is checked
     * again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onDeviceListRefreshed(GetDevicesRequest event) {
        if (event.isSuccess()) {
            updateDeviceInfo();
        }

    }


    @Nullable
    private Position buildPosition(LocationAddresses locationAddresses) {
        Position position = null;
        Location location = locationAddresses.getLocation();
        List<Address> addresses = locationAddresses.getAddresses();
        if (addresses.size() > 0) {
            Address address = addresses.get(0);
            String fullAddress = "";
            for (int n = 0; n <= address.getMaxAddressLineIndex(); ++n) {
                String addressLine = address.getAddressLine(n);
                fullAddress += " " + addressLine;
            }
            LocationService.setTag(fullAddress.trim());
            // The float accuracy is widened to double by adding 0.0.
            position = new Position(location.getLatitude(), location.getLongitude(), location.getAccuracy() + 0.0, fullAddress.trim(), address.getThoroughfare(), address.getFeatureName(), address.getLocality(), address.getCountryName(), address.getCountryCode(), address.getPostalCode());
        }
        return position;
    }


    /**
     * Runs on the posting thread. Devices come from three sources: stable devices seen within the
     * last 60000 ms, every INITIALIZED device, and chipolo entries seen within 60000 ms. All of
     * them, together with identities already collected from state events, go into one
     * SavePositionJob.
     */
    @Subscribe(priority = 99)
    public void onNewPosition(LocationAddresses locationAddresses) {
        Position position = buildPosition(locationAddresses);
        if (position != null) {

            Location location = locationAddresses.getLocation();

            for (BleDevice device : DaltetiaBleManager.getInstance().findStableDevices()) {
                Date deviceDate = new Date();
                // Despite its name, this is the age of the last discovery: a device seen 1500 ms
                // ago gives 1500, which is under 60000, so it is added.
                long lastDiscoveryTime = deviceDate.getTime() - device.getLastDiscoveryTime().toMilliseconds();
                if (lastDiscoveryTime < 60000L) {
                    identities.add(new DaltetiaIdentity(device));
                }

            }

            BleDeviceIterator devices = DaltetiaBleManager.getInstance().getBleManager().getDevices(BleDeviceState.INITIALIZED);
            while (devices.hasNext()) {
                BleDevice device = devices.next();

                // Each initialized device gets a summary with rounded accuracy;
                // onDaltetiaGeolocationEvent receives it on its own thread.
                eventBus.post(new DaltetiaSummary(device.getMacAddress(), location.getLatitude(), location.getLongitude(), Math.round(location.getAccuracy()), position.getFormattedAddress(), new Date()));

                identities.add(new DaltetiaIdentity(device));
            }


            for (Map.Entry<String, BleDevice> entry : DaltetiaBleManager.getInstance().getChipoloDevices().entrySet()) {
                BleDevice device = entry.getValue();
                if (new Date().getTime() - device.getLastDiscoveryTime().toMilliseconds() < 60000L) {
                    nearbyAddresses.add(entry.getKey());
                }
            }

            // The single-instance key is used when no daltetia identity was gathered, and
            // SavePositionJob.TAG otherwise.
            String tag = SavePositionJob.SINGLE_INSTANCE_KEY;
            if (identities.size() > 0) {
                tag = SavePositionJob.TAG;
            }

            jobManager.addJobInBackground(new SavePositionJob(position, identities, nearbyAddresses, tag));
            // Fresh lists replace the ones handed to the job, so later additions never change a
            // list the job already holds.
            identities = new ArrayList<>();
            nearbyAddresses = new ArrayList<>();


        }
    }

    /**
     * The summary's name is a MAC string, converted to the serial number used as the database key.
     * Unknown MACs are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC, priority = 99)
    public void onDaltetiaGeolocationEvent(DaltetiaSummary daltetiaSummary) {
        Long serial_number = BleUtils.macToLong(daltetiaSummary.getName());
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serial_number);
        if (daltetia != null) {


            // Clearing the lost flag goes to the friend record for a daltetia that is not owned,
            // and to the daltetia itself for an owned one.
            if (daltetia.getLost()) {

                daltetia.setLost(false);

                if (!daltetia.isOwned()) {
                    DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
                    daltetiaHasFriend.setLost(false);
                    DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaHasFriend, null);
                } else {
                    daltetia.setLost(false);
                    DaltetiaManager.getInstance().updateDaltetia(daltetia);
                }

                // Announces that the daltetia was found, as a POS bundle carrying the summary time
                // in milliseconds and the serial number as text.
                Bundle bundle = new Bundle();
                bundle.putString("id", BundleMessage.MessageType.POS.getId());
                bundle.putString("timestamp", daltetiaSummary.getDate().getTime() + "");
                bundle.putString("serial_number", daltetia.getSerial_number() + "");

                eventBus.post(new BundleMessage(bundle));


            }

            // The position fields are updated on every summary, whether or not the daltetia was
            // lost.
            daltetia.setAccuracy(daltetiaSummary.getAccuracy());
            daltetia.setLatitude(daltetiaSummary.getLatitude());
            daltetia.setLongitude(daltetiaSummary.getLongitude());
            daltetia.setFormatted_address(daltetiaSummary.getDescription());
            daltetia.setLast_position_date(daltetiaSummary.getDate());

            // Saves the new position and date directly through the DAO, separately from any update
            // job queued above.
            DaoManager.getInstance().updateDaltetia(daltetia);

            // This is the holders.DaltetiaHolder imported at the top, not the
            // events.DaltetiaHolder posted sticky in onOwnershipEvent.
            eventBus.post(new DaltetiaHolder(daltetia));
        }
    }

    /**
     * The bundle carries the serial number and a "position" JSON string with "date", "accuracy",
     * "formatted_address" and a nested "position" object holding "coordinates". A missing key
     * throws JSONException out of this subscriber.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onNotificationReceived(BundleMessage bundleMessage) throws JSONException {
        //a new Position is available:
        if (bundleMessage.matchesType(BundleMessage.MessageType.POS)) {
            Long serial_number = Long.parseLong(bundleMessage.getBundle().getString("serial_number"));

            JSONObject jsonObject = new JSONObject(bundleMessage.getBundle().getString("position"));

            String dateString = jsonObject.getString("date");
            JSONObject jsonPosition = jsonObject.getJSONObject("position");
            JSONArray coordinatesAsDoubles = jsonPosition.getJSONArray("coordinates");


            // The trailing Z is matched as a literal, so the time zone comes from setTimeZone,
            // which reads the text as GMT. A parse failure leaves date null, and the update is
            // skipped.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));

            Date date = null;
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                Logger.e("Error while parsing notification data : %s", bundleMessage.getBundle());
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serial_number);
            if (daltetia != null && date != null) {
                // Only a position newer than the stored one is applied, so a late or repeated
                // notification never moves the daltetia back in time.
                if (daltetia.getLast_position_date() == null || daltetia.getLast_position_date().before(date)) {

                    // getInt drops any fractional part of the accuracy.
                    daltetia.setAccuracy(jsonObject.getInt("accuracy"));
                    // The first coordinate is stored as latitude and the second as longitude.
                    daltetia.setLatitude(coordinatesAsDoubles.getDouble(0));
                    daltetia.setLongitude(coordinatesAsDoubles.getDouble(1));
                    daltetia.setFormatted_address(jsonObject.getString("formatted_address"));
                    daltetia.setLast_position_date(date);

                    if (daltetia.getLost()) {
                        daltetia.setLost(false);

                        if (!daltetia.isOwned()) {
                            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
                            daltetiaHasFriend.setLost(false);
                            DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaHasFriend, null);
                        } else {
                            daltetia.setLost(false);
                            DaltetiaManager.getInstance().updateDaltetia(daltetia);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("id", BundleMessage.MessageType.POS.getId());
                        bundle.putString("timestamp", date.getTime() + "");
                        bundle.putString("serial_number", daltetia.getSerial_number() + "");

                        eventBus.post(new BundleMessage(bundle));


                    }
                    // Saves the position even when the lost flag was already clear.
                    DaoManager.getInstance().updateDaltetia(daltetia);

                    eventBus.post(new DaltetiaHolder(daltetia));
                }
            }
        }
    }


    /**
     * When a scan ends and at least LocationService.interval ms have passed since the last saved
     * position, a reverse-geocoded location is requested. Without fine location permission, a
     * permission request event is posted instead.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onBleManagerEvent(BleManager.StateListener.StateEvent event) {
        if (event.didExit(BleManagerState.SCANNING)) {
            Long lastScan = DaltetiaApiClient.lastPositionSavedAt.getTime();
            Date now = new Date();

            if (now.getTime() - lastScan >= LocationService.interval) {
                int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    LocationService.getInstance().reverseLastLocation();
                } else {
                    eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
                }

            }
        }
    }


    /**
     * Runs on the posting thread and reacts only to devices whose MAC maps to a stored daltetia.
     */
    @Subscribe(priority = 99)
    public void onDeviceStateEvent(BleDevice.StateListener.StateEvent event) {
        Long macAddressAsLong = BleUtils.getMacAsLong(event.device());

        Daltetia daltetia = DaoManager.getInstance().getDaltetia(macAddressAsLong);

        if (daltetia != null) {

            // A missing position date counts as 0, so the 60000 ms checks below always pass for a
            // daltetia that has never been located.
            Long lastPositionTime = 0L;
            if (daltetia.getLast_position_date() != null) {
                lastPositionTime = daltetia.getLast_position_date().getTime();
            }

            // On a long-term reconnect, the device is queued in identities so the next position
            // save includes it, and a new location is requested.
            if (event.didEnter(BleDeviceState.RECONNECTING_LONG_TERM)) {
                Date now = new Date();

                if (now.getTime() - lastPositionTime >= 60000L) {
                    identities.add(new DaltetiaIdentity(event.device()));
                    int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        LocationService.getInstance().reverseLastLocation();
                    } else {
                        eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
                    }
                }
            } else if (event.didEnter(BleDeviceState.INITIALIZED)) {
                // On connection, the lost flag is cleared where it lives: on the friend settings
                // for a daltetia that is not owned, and on the daltetia itself for an owned one.
                // An update job is queued only when the flag was set.
                daltetia.setLast_connection_date(new Date());

                if (!daltetia.isOwned()) {
                    DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
                    if (daltetiaHasFriend.getLost()) {
                        daltetiaHasFriend.setLost(false);
                        DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaHasFriend, null);
                    }
                } else {
                    if (daltetia.getLost()) {
                        daltetia.setLost(false);
                        DaltetiaManager.getInstance().updateDaltetia(daltetia);
                    }
                }
                // Saves the connection date even when the lost flag did not change.
                DaoManager.getInstance().updateDaltetia(daltetia);
                Date now = new Date();

                if (now.getTime() - lastPositionTime >= 60000L) {
                    int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        LocationService.getInstance().reverseLastLocation();
                    } else {
                        eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
                    }
                }
            }

        }
    }

    @Subscribe(priority = 99)
    public void onUnShareDaltetiaEvent(ShareDaltetiaStringRequest event) {
        // On failure, the daltetia is reloaded from the server so the local copy matches it again.
        if (!event.isSuccess()) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(event.getDaltetiaId());
            if (daltetia != null) {
                DaltetiaApiClient.getInstance().reloadDaltetia(daltetia);
            }
        }
    }

    /**
     * Queues a firmware download for each model that has no path or whose file is missing. Models
     * already on disk are skipped.
     */
    public void enqueueModelDownloads() {
        for (Model model : DaoManager.getInstance().getModels()) {
            boolean modelExistsLocally = model.getPath() != null && new File(model.getPath()).exists();

            if (!modelExistsLocally) {
                jobManager.addJobInBackground(new DownloadFirmwareJob(model, model.getVersion()));
            }
        }
    }

    /**
     * The refresh time is committed synchronously before downloads are queued, and only when the
     * model list refresh succeeded.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
    public void onDaltetiaModelListRefreshComplete(DaltetiaModelListRefreshCompleteEvent event) {
        if (event.isSuccess()) {
            DaltetiaManager.getInstance().getPreferences().edit().putLong(DeviceManager.LAST_FIRMWARE_LIST_UPDATE_KEY, new Date().getTime()).commit();
            enqueueModelDownloads();
        }
    }

    /**
     * Runs on the posting thread. The holder's value is a MAC string, converted to the serial
     * number used to find the daltetia.
     */
    @Subscribe
    public void onWistback(StringHolder mac) {

        final String macString = mac.getValue();
        Long serialNumber = BleUtils.macToLong(macString);
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);

        // Tracked for every wistback, even when the daltetia is unknown or not ringing.
        AnalyticsTracker.getInstance().logEvent(EventType.EVENT, AnalyticsAction.Wistback);


        if (daltetia != null) {
            // Ringing is stopped only when the daltetia is currently ringing.
            if (daltetia.is(RingState.RINGING)) {
                DaltetiaBleManager.getInstance().stopRinging(daltetia);
            }
        }


    }

    /**
     * The backup for a serial number is the file named by that number inside the folder that
     * resumeBackupJobs scans. Deletion goes through ObjectStore, and any exception is logged, not
     * thrown.
     */
    public void deleteBackup(Long serialnumber) {
        try {
            File dir = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
            if (dir.exists() && dir.isDirectory()) {
                File backup = new File(dir, String.valueOf(serialnumber));
                if (backup.exists()) {
                    ObjectStore.deleteFile(context, backup.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            Logger.t(logTag).e(e.getMessage());
            Crashlytics.logException(e);
        }
    }


}
