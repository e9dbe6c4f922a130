/*
 * Serializable request body whose fields Gson names serial_number and to; the serial number comes
 * from the device's MAC through BleUtils.getMacAsLong.
 */
package com.daltetia.sdk.events;

import com.google.gson.annotations.SerializedName;
import com.idevicesinc.sweetblue.BleDevice;
import com.daltetia.sdk.ble.BleUtils;

import java.io.Serializable;

public class SerialRequest implements Serializable {

    @SerializedName("serial_number")
    public Long serialNumber;

    @SerializedName("to")
    public String recipient;

    public SerialRequest(BleDevice device, String recipient){
        this.serialNumber = BleUtils.getMacAsLong(device);
        this.recipient = recipient;
    }
}
