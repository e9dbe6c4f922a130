/*
 * Robolectric tests of the tag backup path: the keys file given to the Android backup agent, the
 * storage permission asked for while a tag is added, and the resuming of saved registrations. Each
 * test starts with a fresh logged-in StandInSession and stops it afterwards. Work done off the
 * test thread is waited for with JobTests.await rather than with sleeps.
 */
package com.daltetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.daltetia.android.JobTests;
import com.daltetia.android.activities.BondingActivity;
import com.daltetia.android.tools.ObjectStore;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.ble.DeviceInfoTransaction;
import com.daltetia.sdk.ble.OwnershipAuthTransaction;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.jobs.AddDaltetiaJob;
import com.daltetia.sdk.jobs.JobRecord;
import com.daltetia.sdk.state.BackupTask;
import com.daltetia.stub.tag.SimulatedTag;
import com.birbit.android.jobqueue.Job;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBackupManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackupJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInSession session;

    @Before
    public void logIn() throws Exception {
        session = new StandInSession();
        session.login();
    }

    @After
    public void stop() {
        session.stop();
    }

    // J24: a newly owned tag's serial number and keys go to the file that the backup agent backs up.
    @Test
    public void ownedTagKeysGoToTheBackedUpFile() throws Exception {
        // One simulated tag in range. Its serial number is what BleUtils.macToLong makes of its
        // MAC address, and the file must start with that number.
        SimulatedTag tag = SimulatedTag.create(1);
        SimulatedTag.putInRange(tag);
        long serial = BleUtils.macToLong(tag.getMacAddress());
        DaltetiaBleManager.getInstance().startChipoloScan();
        // Runs the scan's main-thread work, so the tag has been found before getDevice looks it up
        // by serial.
        shadowOf(Looper.getMainLooper()).idle();
        // Connects with an ownership transaction followed by a device info transaction. The save
        // then happens off this thread, so the test waits for the backup manager's data-changed
        // flag.
        DaltetiaBleManager.getInstance().getDevice(serial).connect(new OwnershipAuthTransaction(), new DeviceInfoTransaction());
        ShadowBackupManager backup = Shadow.extract(new BackupManager(app));
        JobTests.await("the backup notice", backup::isDataChanged);

        assertEquals(DaltetiaBackupAgentHelper.class.getName(), app.getApplicationInfo().backupAgentName);
        // Reads the file back in the order it is written: an 8-byte long, then two modified UTF-8
        // strings, each behind a 2-byte length. Changing the write order breaks these reads.
        try (DataInputStream in = new DataInputStream(new FileInputStream(
                new File(app.getFilesDir(), DaltetiaBackupAgentHelper.SAVED_DATA_FILE)))) {
            assertEquals(serial, in.readLong());
            assertEquals(BleUtils.addColons(BleUtils.toHexString(tag.getCipher())), in.readUTF());
            assertEquals(BleUtils.addColons(BleUtils.toHexString(tag.getKey())), in.readUTF());
        }
    }

    // J24: a new tag's registration is saved on the phone's storage while the tag is being added, which
    // needs writing: with only reading allowed, the screen asks for writing.
    @Test
    public void backupOfANewTagAsksToWrite() throws Exception {
        // Only reading is granted, so the screen must ask for the write permission itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity bonding = Robolectric.setupActivity(BondingActivity.class);
        Daltetia daltetia = new Daltetia();
        daltetia.setSerial_number(123456789012L);
        daltetia.setOwner_email(StandInSession.ANN);
        DaltetiaManager.eventBus.postSticky(new BackupTask(BackupTask.BackupMode.BACKUP, daltetia));

        // Runs the screen's main-thread handling of the posted task, which is where the permission
        // request starts.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult ask = shadowOf(bonding).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        // Request code 2 is what the screen uses for this request, and the answer passed below
        // must carry the same code.
        assertEquals(2, ask.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // Writing allowed: the screen goes on, with its backup folder made.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver this answer by itself, so the test passes the granted
        // result by hand.
        bonding.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(bonding.isFinishing());
        assertTrue(new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER").isDirectory());
    }

    // J24: pending tag registrations saved on the phone's storage are sent again for the user logged
    // in, and their record goes once the server has the tag; another user's record waits for them.
    @Test
    public void pendingRegistrationsOfTheUserAreResumed() throws Exception {
        // One record belongs to the logged-in user and one to another account, with different
        // serial numbers.
        File mine = pending(123456789012L, StandInSession.ANN);
        File other = pending(223456789012L, "bob@example.com");

        DaltetiaManager.resumeBackupJobs(app);

        // Waits until the server holds the tag and its file is gone; both come from the job run
        // off this thread.
        JobTests.await("the tag registered", () -> session.server.hasTag(123456789012L) && !mine.exists());
        assertFalse(session.server.hasTag(223456789012L));
        // delete returning true shows that the other user's file was still there, and it also
        // clears the file away.
        assertTrue(other.delete());
    }

    /** A registration record as the app keeps it while the server has not yet taken the tag. */
    private File pending(long serial, String owner) throws Exception {
        Daltetia daltetia = new Daltetia();
        daltetia.setSerial_number(serial);
        daltetia.setOwner_email(owner);
        daltetia.setAuthentication_key("00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF");
        daltetia.setAlias("Keys");
        AddDaltetiaJob job = new AddDaltetiaJob(daltetia, null);
        // The app saves the record once the job manager has taken (and sealed) the job.
        Field sealed = Job.class.getDeclaredField("sealed");
        sealed.setAccessible(true);
        sealed.set(job, true);
        // Named by the serial number in decimal under StoragePaths.ROOT_DIR, e.g. 123456789012
        // gives DalteTia_BACKUP_FOLDER/123456789012.
        File file = new File(new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER"), String.valueOf(serial));
        // The saved JobRecord ties the job to its owner's email, which lets resuming leave another
        // user's record alone, as the test above checks.
        assertTrue(ObjectStore.saveObject(app, new JobRecord(job, owner), file.getAbsolutePath()));
        return file;
    }
}
