/*
 * Wraps one BleDevice, final and set only in the constructor, read through getDevice.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class DeviceHolder {

    private final BleDevice device;

    public DeviceHolder(BleDevice device) {
        this.device = device;
    }

    public BleDevice getDevice() {
        return device;
    }
}
