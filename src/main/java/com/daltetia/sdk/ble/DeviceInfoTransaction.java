/*
 * Reads identity and firmware information from a device and acts on it once the transaction
 * succeeds. start either reads the system id and then the firmware revision, or, when the device's
 * tracker already holds an address, reads only the firmware revision; the listeners store the
 * results in systemId and firmwareVersion. onEnd copies them into the device's RssiTracker and
 * compares the firmware with the stored model version to decide whether the device is marked ready
 * and announced. It also schedules a record update when the stored software version differs.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleTransaction;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.Version;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Model;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.events.DeviceEvent;
import com.daltetia.sdk.jobs.UpdateDaltetiaInfoJob;

import java.util.Date;

public class DeviceInfoTransaction extends BleTransaction.Init {
    private static String TAG = DeviceInfoTransaction.class.getSimpleName();


    private String systemId;
    private String firmwareVersion;

    @Override
    protected void start(BleDevice device) {
        RssiTracker rssiTracker = device.appData();
        // A tracker that already holds a 32-character address keeps it; only the version is read.
        if (rssiTracker != null && rssiTracker.getAddress() != null && rssiTracker.getAddress().length()==32) {
            systemId = rssiTracker.getAddress();
            device.read(CharacteristicId.FIRMWARE_REVISION.getUUID(), new FirmwareVersionListener());
        } else {
            device.read(CharacteristicId.SYSTEM_ID.getUUID(), new SystemIdListener());
        }
    }

    @Override
    protected void onEnd(BleDevice device, EndReason endReason) {
        if (endReason.compareTo(EndReason.SUCCEEDED) == 0) {
            // An existing tracker is updated in place, so any other state it carries is kept;
            // otherwise a new one is attached to the device.
            if (device.appData != null) {
                ((RssiTracker)device.appData).setAddress(systemId);
                ((RssiTracker)device.appData).setLabel(firmwareVersion);
            } else {
                RssiTracker rssiTracker = new RssiTracker(systemId);
                rssiTracker.setLabel(firmwareVersion);
                device.appData = rssiTracker;
            }
            if (device.appData!=null) {
                String currentFirmwareVersion = ((RssiTracker)device.appData).getLabel();

                // The model is looked up by the first decimal digit of the MAC-as-long, and the
                // Daltetia by that whole long.
                Model model = DaoManager.getInstance().getModel(BleUtils.getDeviceFirstDigit(device));
                Daltetia daltetia = DaoManager.getInstance().getDaltetia(BleUtils.getMacAsLong(device));
                // A null firmware version, left by a failed revision read, skips both checks
                // below.
                if (model != null && daltetia!=null && currentFirmwareVersion != null) {
                    Version deviceVersion = new Version(currentFirmwareVersion);
                    Version modelVersion = new Version(model.getVersion());
                    // The device is marked ready and a DeviceEvent posted only when the model's
                    // version compares greater than the device's and the device is not on "1.0.2";
                    // in every other case ready is cleared.
                    if (modelVersion.compareVersion(deviceVersion) > 0 && !deviceVersion.getVersion().equals("1.0.2")) {
                        ((RssiTracker)device.appData).markReady();
                        DaltetiaManager.eventBus.post(new DeviceEvent(device));
                    } else {
                        ((RssiTracker)device.appData).setReady(false);
                    }
                    // The update job runs in the background with the firmware just read and the
                    // current time, only when a non-empty stored version differs from it under
                    // Version.equals.
                    if (daltetia.getLast_software_version()!= null && !"".equals(daltetia.getLast_software_version())
                            && !(new Version(daltetia.getLast_software_version()).equals(deviceVersion))) {
                        DaltetiaManager.jobManager.addJobInBackground(new UpdateDaltetiaInfoJob(daltetia, currentFirmwareVersion, new Date()));
                    }
                }
            }
        } else {
            Logger.t(TAG).e("Failed reading device information, reason: %s", endReason);
        }

    }

    class SystemIdListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handleSystemIdResult(event);
        }

        public void handleSystemIdResult(ReadWriteEvent event) {
            if (event.wasSuccess()){
                byte[] deviceInfo = event.data();
                // Each byte of the system id becomes two uppercase hex digits joined with colons,
                // so {0x01, 0xAB} gives "01:AB".
                systemId = BleUtils.addColons(BleUtils.toHexString(deviceInfo));
                event.device().read(CharacteristicId.FIRMWARE_REVISION.getUUID(), new FirmwareVersionListener());
            } else {
                Logger.t(TAG).e("Error reading device information: %s", event);
                fail();
            }
        }

    }

    class FirmwareVersionListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handleFirmwareVersionResult(event);
        }

        public void handleFirmwareVersionResult(ReadWriteEvent event) {
            // A failed revision read still calls succeed(), leaving firmwareVersion as it was, so
            // the system id read first is still stored in onEnd.
            if (event.wasSuccess()){
                firmwareVersion = event.data_string();
                Logger.t(TAG).d("Beaconix firmware version: %s %s", firmwareVersion, event);
                succeed();
            } else {
                Logger.t(TAG).e("Error reading device information: %s", event);
                succeed();
            }
        }

    }

}
