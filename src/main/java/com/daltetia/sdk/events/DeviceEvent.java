/*
 * Carries one BleDevice through a public final field.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class DeviceEvent {
    public final BleDevice device;

    public DeviceEvent(BleDevice device) {
        this.device = device;
    }


}
