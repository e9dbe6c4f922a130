// Stand-in for SweetBlue's BluetoothEnabler (com.idevicesinc.sweetblue is not served). The library
// walks the user through turning Bluetooth on; in this simulation the only step is turning the
// simulated radio on when it is off.
package com.idevicesinc.sweetblue.utils;

import android.app.Activity;

import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;

public class BluetoothEnabler {

    public static class DefaultBluetoothEnablerFilter {
    }

    private final DefaultBluetoothEnablerFilter filter;

    private BluetoothEnabler(DefaultBluetoothEnablerFilter filter) {
        this.filter = filter;
    }

    /**
     * The filter is only stored and never consulted, unlike SweetBlue, where the filter's answers
     * steer each step of turning Bluetooth on.
     */
    public static BluetoothEnabler start(Activity activity, DefaultBluetoothEnablerFilter filter) {
        BleManager manager = BleManager.get(activity);
        if (manager.is(BleManagerState.OFF)) {
            manager.turnOn();
        }
        return new BluetoothEnabler(filter);
    }
}
