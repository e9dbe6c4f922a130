/*
 * Carries one BleDevice, final and set at construction, returned by getDevice.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class DeviceConnectionEvent {

    private final BleDevice device;

    public DeviceConnectionEvent(BleDevice device){
        this.device = device;
    }

    public BleDevice getDevice(){
        return this.device;
    }
}
