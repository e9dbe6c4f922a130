/*
 * Captures a scanned BLE device's identity for JSON. The serial number is the device MAC read as a
 * long, and the RSSI is the device's signal reading. The cipher string comes from the attached
 * RssiTracker when there is one, otherwise from BleUtils.getManufacturerMac.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.idevicesinc.sweetblue.BleDevice;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.RssiTracker;

import java.io.Serializable;

public class DaltetiaIdentity implements Serializable {
    @SerializedName("msn_cipher")
    private String msnCipher = null;
    @SerializedName("serial_number")
    private Long serialNumber = null;
    @SerializedName("rssi")
    private int rssi;


    public DaltetiaIdentity(BleDevice device) {
        serialNumber = BleUtils.getMacAsLong (device);
        rssi = device.getRssi ();

        // appData is cast to RssiTracker, so any other kind of attached object throws
        // ClassCastException here.
        RssiTracker tracker = (RssiTracker) device.appData ();
        if (tracker != null)
            msnCipher = tracker.getAddress ();
        else
            msnCipher = BleUtils.getManufacturerMac (device);
    }
}
