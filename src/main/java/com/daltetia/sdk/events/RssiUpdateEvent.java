/*
 * Carries one BleDevice; toString reads its MAC address and RSSI percent at call time, not at
 * construction.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class RssiUpdateEvent {
    private final BleDevice device;

    public RssiUpdateEvent(BleDevice device) {
        this.device = device;
    }

    public BleDevice getDevice() {
        return device;
    }

    @Override
    public String toString(){
        return String.format("RssiUpdateEvent: %s %s", device.getMacAddress(), device.getRssiPercent());
    }
}
