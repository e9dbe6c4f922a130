/*
 * Immutable event naming the BLE device whose firmware update failed, along with an error code
 * from the constants 1 to 8.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

/**
 * Posted (sticky) when a firmware update of a device fails; error tells the step that failed.
 */
public class SuotaFailEvent {

    public static final int SETUP_FAILED = 1;
    public static final int FAILED = 2;
    public static final int CANCELLED = 3;
    public static final int MEM_DEV_WRITE_FAILED = 4;
    public static final int GPIO_MAP_WRITE_FAILED = 5;
    public static final int PATCH_LENGTH_WRITE_FAILED = 6;
    public static final int CHUNK_SEND_FAILED = 7;
    public static final int END_SIGNAL_FAILED = 8;

    public final BleDevice device;
    /**
     * Meant to hold one of the constants above; the constructor does not check the value.
     */
    public final int error;

    public SuotaFailEvent(BleDevice device, int error) {
        this.device = device;
        this.error = error;
    }
}
