/*
 * Pairs a BleDevice with an RSSI reading, both exposed as public final fields.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class DeviceSignalEvent {
    public final BleDevice device;
    public final float rssi;

    public DeviceSignalEvent(BleDevice device, float rssi) {
        this.device = device;
        this.rssi = rssi;
    }


}
