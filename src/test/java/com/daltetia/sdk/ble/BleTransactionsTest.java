/*
 * Exercises the BLE transactions against SimulatedTag objects under Robolectric. Each test scans
 * through DaltetiaBleManager, connects the found BleDevice with an authentication transaction
 * followed by DeviceInfoTransaction, and then drives the paused main looper by hand until the work
 * settles. setUp swaps in a new EventBus and a new manager instance, and tearDown puts the saved
 * ones back, so the two must stay paired. Results are read from the simulated tag itself, from
 * DaoManager and from the RssiTracker left in the device's appData.
 */
package com.daltetia.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltetia.DaltetiaApplication;
import com.daltetia.android.subscriber.SubscriberIndex;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BleTransactionsTest {

    private SimulatedTag tag;
    // The app's bus and BLE manager stay in place for the other tests of this JVM; these tests get
    // their own, so that screens left over from other tests do not hear them.
    private EventBus appEventBus;
    private DaltetiaBleManager appBleManager;

    @Before
    public void setUp() {
        // Removes any tag left in range by an earlier test, so a scan sees only the tags this test
        // puts in range.
        SimulatedTag.takeAllAway();
        appEventBus = DaltetiaManager.eventBus;
        appBleManager = DaltetiaBleManager.instance;
        // The new bus is built with the generated SubscriberIndex; instance is cleared before
        // initialize so the manager used here is a fresh one and not the one saved in
        // appBleManager.
        DaltetiaManager.eventBus = EventBus.builder().addIndex(new SubscriberIndex()).build();
        DaltetiaBleManager.instance = null;
        DaltetiaBleManager.initialize(RuntimeEnvironment.getApplication());
        tag = SimulatedTag.create(1);
        SimulatedTag.putInRange(tag);
    }

    @After
    public void tearDown() {
        // Undoes setUp in the same order: tags out of range first, then the saved bus and manager
        // back in their static fields.
        SimulatedTag.takeAllAway();
        DaltetiaManager.eventBus = appEventBus;
        DaltetiaBleManager.instance = appBleManager;
    }

    /**
     * Runs the tasks due on the paused main looper; each step of a transaction advances only when
     * this, or runOneTask, is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * owned selects startDaltetiaScan for a tag that already has a key and the other scan for an
     * unowned one. The device is then looked up by the tag's MAC turned into a long, the same
     * number the DAO uses as serial number.
     */
    private BleDevice scan(SimulatedTag tag, boolean owned) {
        if (owned) {
            DaltetiaBleManager.getInstance().startDaltetiaScan();
        } else {
            DaltetiaBleManager.getInstance().startChipoloScan();
        }
        idle();
        return DaltetiaBleManager.getInstance().getDevice(BleUtils.macToLong(tag.getMacAddress()));
    }

    /**
     * The tag is given key while the app's Daltetia record gets keyGiven as colon-separated hex,
     * so passing a different keyGiven builds the wrong-key case; AuthTransaction runs before
     * DeviceInfoTransaction.
     */
    private BleDevice connectOwned(SimulatedTag tag, byte[] key, byte[] keyGiven) {
        tag.own(key);
        BleDevice device = scan(tag, true);
        Daltetia daltetia = new Daltetia();
        daltetia.setAuthentication_key(BleUtils.addColons(BleUtils.toHexString(keyGiven)));
        device.connect(new AuthTransaction(daltetia), new DeviceInfoTransaction());
        idle();
        return device;
    }

    @Test
    public void addingAnUnownedTagGivesItsKeyAndSerialNumber() {
        BleDevice device = scan(tag, false);
        assertTrue(BleUtils.hasOwnershipService(device));

        // OwnershipAuthTransaction takes ownership of the unowned tag and writes it to the DAO;
        // DeviceInfoTransaction then fills the tracker's label.
        device.connect(new OwnershipAuthTransaction(), new DeviceInfoTransaction());
        idle();

        assertTrue(device.is(BleDeviceState.INITIALIZED));
        assertTrue(tag.isOwned());
        Long serialNumber = BleUtils.macToLong(tag.getMacAddress());
        Daltetia added = DaoManager.getInstance().getDaltetia(serialNumber);
        assertNotNull(added);
        assertEquals(tag.getMacAddress(), added.getMac_address());
        // The key is stored as colon-separated hex of the tag's own key bytes.
        assertEquals(BleUtils.addColons(BleUtils.toHexString(tag.getKey())), added.getAuthentication_key());
        assertEquals("1.0.3", ((RssiTracker) device.appData()).getLabel());
    }

    @Test
    public void tagTakenAwayBeforeItsTokenIsWrittenBackIsNotAdded() {
        BleDevice device = scan(tag, false);
        device.connect(new OwnershipAuthTransaction(), new DeviceInfoTransaction());
        // Until the ownership token is read.
        while (device.appData() == null) {
            // Steps one task at a time, so the tag can be removed between reading the token and
            // writing it back.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        SimulatedTag.takeAway(tag);
        idle();

        // With the tag gone before the write-back, it keeps no owner and no DAO row is made.
        assertFalse(tag.isOwned());
        assertNull(DaoManager.getInstance().getDaltetia(BleUtils.macToLong(tag.getMacAddress())));
    }

    @Test
    public void knownTagAuthenticatesOnlyWithItsKey() {
        byte[] key = new byte[16];
        // A seeded Random gives the same 16-byte key on every run.
        new Random(1).nextBytes(key);
        assertTrue(connectOwned(tag, key, key).is(BleDeviceState.INITIALIZED));

        SimulatedTag other = SimulatedTag.create(2);
        SimulatedTag.putInRange(other);
        byte[] wrongKey = key.clone();
        // Differs from the real key in the first byte only.
        wrongKey[0]++;
        BleDevice device = connectOwned(other, key, wrongKey);

        assertFalse(device.isAny(BleDeviceState.AUTHENTICATED, BleDeviceState.INITIALIZED));
    }

    @Test
    public void deviceInformationKeepsAnAddressOf32CharactersAndReadsTheVersion() {
        byte[] key = new byte[16];
        new Random(4).nextBytes(key);
        tag.own(key);
        // A tracker holding a 16-byte system id as hex, as the ownership exchange stores it.
        String address = BleUtils.toHexString(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
        // The tracker is set on the scanned device before connecting, and the assertions read this
        // same tracker back; 16 bytes give a 32-character hex address.
        scan(tag, true).appData = new RssiTracker(null, address);

        BleDevice device = connectOwned(tag, key, key);

        assertTrue(device.is(BleDeviceState.INITIALIZED));
        assertEquals(address, ((RssiTracker) device.appData()).getAddress());
        assertEquals("1.0.3", ((RssiTracker) device.appData()).getLabel());
    }

    @Test
    public void firmwareImageReachesTheTagWhole() throws Exception {
        byte[] key = new byte[16];
        new Random(2).nextBytes(key);
        BleDevice device = connectOwned(tag, key, key);
        // 5000 bytes with 2400-byte blocks make two whole blocks plus 200 bytes.
        byte[] image = firmwareFile("firmware_1_1.0.4", 5000);

        device.performOta(new FirmwareUpdateTransaction("firmware_1_1.0.4"));
        idle();

        assertArrayEquals(image, tag.getFirmwareImage());
        // After the transfer the device has left the OTA state.
        assertFalse(device.is(BleDeviceState.PERFORMING_OTA));
    }

    /**
     * Seeding Random with size gives the same image for the same size. The file is written under
     * the application's external cache dir with the name later passed to
     * FirmwareUpdateTransaction, and the bytes are returned for comparison.
     */
    private static byte[] firmwareFile(String name, int size) throws Exception {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        FileOutputStream out = new FileOutputStream(new File(DaltetiaApplication.getInstance().getExternalCacheDir(), name));
        out.write(image);
        out.close();
        return image;
    }

    @Test
    public void firmwareImagesOfOneBlockAndOfWholeBlocksReachTheirTags() throws Exception {
        byte[] key = new byte[16];
        new Random(5).nextBytes(key);
        // Both tags are owned with the same key; each gets its own image.
        BleDevice device = connectOwned(tag, key, key);
        SimulatedTag other = SimulatedTag.create(2);
        SimulatedTag.putInRange(other);
        BleDevice otherDevice = connectOwned(other, key, key);
        // Shorter than one block of 2400 bytes, and two whole blocks.
        byte[] image = firmwareFile("firmware_1_1.0.5", 1000);
        byte[] otherImage = firmwareFile("firmware_2_1.0.5", 4800);

        // Both updates are made before either starts.
        FirmwareUpdateTransaction update = new FirmwareUpdateTransaction("firmware_1_1.0.5");
        FirmwareUpdateTransaction otherUpdate = new FirmwareUpdateTransaction("firmware_2_1.0.5");
        // Both transfers are queued and then driven by a single idle.
        device.performOta(update);
        otherDevice.performOta(otherUpdate);
        idle();

        assertArrayEquals(image, tag.getFirmwareImage());
        assertArrayEquals(otherImage, other.getFirmwareImage());
    }
}
