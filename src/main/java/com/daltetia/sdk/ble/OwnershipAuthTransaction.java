/*
 * Runs as a SweetBlue authentication transaction. start raises the connection priority, reads the
 * ownership token and opens a timed analytics event. Each read or write reply goes to an
 * OwnershipReadWriteListener. The listener checks the token, stores its hex form in pkAuth and
 * attaches an RssiTracker to the device. It then writes the token back, first reading SYSTEM_ID
 * when the manufacturer address is short or absent. A successful write calls succeed(), and each
 * failure goes through failWithError. onEnd then uses pkAuth and the end reason to register the
 * tag and post a ConnectResult.
 */
package com.daltetia.sdk.ble;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.birbit.android.jobqueue.AsyncAddCallback;
import com.crashlytics.android.Crashlytics;
import com.idevicesinc.sweetblue.BleConnectionPriority;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleTransaction;
import com.orhanobut.logger.Logger;
import com.daltetia.DaltetiaApplication;
import com.daltetia.android.tools.ObjectStore;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.events.ConnectResult;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.jobs.AddDaltetiaJob;
import com.daltetia.sdk.jobs.JobRecord;
import com.daltetia.sdk.state.BackupTask;

import java.io.File;

/**
 * Adds a tag by reading its ownership token and writing the same bytes back. On success, it
 * registers the tag and queues a backup.
 */
public class OwnershipAuthTransaction extends BleTransaction.Auth {
    static final String TAG = OwnershipAuthTransaction.class.getSimpleName();

    private String pkAuth;
    private AnalyticsEvent timedEvent;

    /**
     * Marks the transaction failed, then logs an error event keyed by the device MAC as a long.
     * When the token read itself failed, pkAuth is still null, so the event carries a null pkAuth.
     */
    private void failWithError(String error) {
        this.fail();
        AnalyticsEvent event = new AnalyticsEvent("serialNumber", BleUtils.getMacAsLong(getDevice())
        );
        event.put("pkAuth", pkAuth).put("error", error);
        AnalyticsTracker.getInstance().logEvent(EventType.ERROR,
                AnalyticsAction.AddDaltetia, event);
    }

    @Override
    protected void start(BleDevice device) {
        device.setConnectionPriority(BleConnectionPriority.HIGH);
        device.read(CharacteristicId.OWNERSHIP_TOKEN.getUUID(), new OwnershipReadWriteListener());
        timedEvent = new AnalyticsEvent("serialNumber", BleUtils.getMacAsLong(getDevice())
        );
        AnalyticsTracker.getInstance().logEvent(EventType.TIMED_EVENT, AnalyticsAction.AddDaltetia, timedEvent);

    }

    /**
     * Runs for every end reason. The tag is registered only when the transaction succeeded, that is
     * when the token was read and written back.
     */
    @Override
    protected void onEnd(BleDevice device, BleTransaction.EndReason reason) {
        Daltetia daltetia = null;

        String mac = null;
        if (pkAuth != null && reason == BleTransaction.EndReason.SUCCEEDED) {
            // The MAC is the token's hex string with colons. If the transaction did not succeed,
            // mac stays null, nothing is registered and ConnectResult carries a null MAC.
            mac = BleUtils.addColons(pkAuth);
        }

        if (mac != null) {
            // The backup job and its callback both use this record, so it is copied into a final
            // local for the anonymous class.
            daltetia = DaoManager.getInstance().createDaltetia(device, mac);

            final Daltetia finalDaltetia = daltetia;
            final AddDaltetiaJob job = new AddDaltetiaJob(finalDaltetia, null);
            DaltetiaManager.jobManager.addJobInBackground(job, new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    // Once the job is queued, the backup goes to external storage only if write
                    // permission is granted. In that case the JobRecord, tagged with the current
                    // user's email, is saved in the backup folder under a file named by the tag's
                    // serial number. Without permission a sticky BackupTask is posted instead, so
                    // a subscriber that registers later still receives it.
                    if (ContextCompat.checkSelfPermission(DaltetiaApplication.getInstance().getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        File folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");

                        ObjectStore.saveObject(DaltetiaApplication.getInstance().getApplicationContext(),
                                new JobRecord(job, DaltetiaManager.getInstance().getCurrentUser().getEmail()),
                                new File(folder, String.valueOf(finalDaltetia.getSerial_number())).getAbsolutePath());
                    }else {
                        DaltetiaManager.eventBus.postSticky(new BackupTask(BackupTask.BackupMode.BACKUP,finalDaltetia));
                    }
                }
            });
        }

        // Notify any listeners that the transaction has ended
        DaltetiaManager.eventBus.post(new ConnectResult(device, reason.ordinal(), mac));

        // Closes the timed event opened in start(). This runs for every end reason, while the
        // success event below is logged only for SUCCEEDED.
        AnalyticsTracker.getInstance().endTimedEventWithParams(EventType.TIMED_EVENT, AnalyticsAction.AddDaltetia, timedEvent);
        AnalyticsEvent event = new AnalyticsEvent("serialNumber",
                BleUtils.getMacAsLong(getDevice())
        );

        event.put("pkAuth", pkAuth);
        if (reason == BleTransaction.EndReason.SUCCEEDED) {
            AnalyticsTracker.getInstance().logEvent(EventType.EVENT, AnalyticsAction.AddDaltetiaSuccess, event);
        }
    }

    /**
     * One listener class serves both the token read and the token write. handleEvent sends each
     * reply to handleRead or handleWrite according to event.isRead().
     */
    class OwnershipReadWriteListener implements BleDevice.ReadWriteListener {
        @Override
        public void onEvent(ReadWriteEvent event) {
            handleEvent(event);
        }

        public void handleEvent(ReadWriteEvent event) {
            if (event.isRead()) {
                handleRead(event);
            } else {
                handleWrite(event);
            }
        }

        private void handleRead(ReadWriteEvent event) {
            if (event.wasSuccess()) {
                final byte[] data = event.data();
                // The token must be at least 16 bytes. A null or shorter reply fails the
                // transaction before pkAuth is set.
                if (data == null || data.length < 16) {
                    Crashlytics.logException(new Exception("TxnOwnership : onRead : fail : pkAuth == null || pkAuth.length < 16"));
                    failWithError("pkAuth Null or <16");
                    return;
                }

                // Store pkAuth for later use
                pkAuth = BleUtils.toHexString(data);
                if (pkAuth == null) {
                    Crashlytics.logException(new Exception("TxnOwnership : onRead : fail : mPKAuth == null"));
                    failWithError("pkAuth Null");
                    return;
                }
                final String manufacturerString = BleUtils.getManufacturerMac(event.device());
                // The tracker stored as device appData is what DeviceReconnectConfig later reads.
                // It is set before the write, so it exists even when the write fails.
                event.device().appData = new RssiTracker(pkAuth, manufacturerString);

                // Write pkAuth back to read/write ReadWriteOwnershipToken endpoint
                if (manufacturerString == null || manufacturerString.length() < 32) {
                    // A manufacturer address that is absent or shorter than 32 characters is not
                    // used. Instead SYSTEM_ID is read, its hex becomes the tracker's address, and
                    // only then is the token written back.
                    event.device().read(CharacteristicId.SYSTEM_ID.getUUID(), new BleDevice.ReadWriteListener() {
                        @Override
                        public void onEvent(ReadWriteEvent event) {
                            handleEvent(event);
                        }

                        public void handleEvent(ReadWriteEvent event) {
                            if (event.wasSuccess()) {
                                // This listener only receives the SYSTEM_ID read reply, so it
                                // needs no isRead check. The tracker set just before is fetched
                                // back from appData.
                                RssiTracker tracker = event.device().appData();
                                tracker.setAddress(BleUtils.toHexString(event.data()));
                                Logger.t(TAG).i("Got PKauth for device: %s, PKauth: %s", getDevice().getMacAddress(), BleUtils.addColons(pkAuth));
                                // The raw bytes, not the hex string, are written back. The reply
                                // goes to a new OwnershipReadWriteListener, whose handleWrite ends
                                // the transaction.
                                getDevice().write(CharacteristicId.OWNERSHIP_TOKEN.getUUID(), data, new OwnershipReadWriteListener());
                            } else {
                                failWithError(event.status().toString());
                            }
                        }
                    });
                } else {
                    Logger.t(TAG).i("Got PKauth for device: %s, PKauth: %s", getDevice().getMacAddress(), BleUtils.addColons(pkAuth));
                    getDevice().write(CharacteristicId.OWNERSHIP_TOKEN.getUUID(), data, new OwnershipReadWriteListener());
                }
            } else {
                Logger.t(getClass().getSimpleName()).e("Error reading ReadWriteOwnershipToken information: %s", event);
                Crashlytics.logException(new Exception("TxnOwnership : onRead : fail : Error reading ReadWriteOwnershipToken information: " + event));
                failWithError(event.status().toString());
            }
        }

        /**
         * The write reply decides the outcome. Success ends the transaction with SUCCEEDED, which
         * is what lets onEnd register the tag.
         */
        private void handleWrite(ReadWriteEvent event) {
            if (event.wasSuccess()) {
                // Updated write to pkAuth succeeded, so the authentication transaction was a success
                succeed();
            } else {
                Logger.t(getClass().getSimpleName()).e("Error writing ReadWriteOwnershipToken information: %s", event);
                Crashlytics.logException(new Exception("TxnOwnership : onWrite : fail : Error writing ReadWriteOwnershipToken information: " + event));
                failWithError(event.status().toString());
            }
        }
    }
}
