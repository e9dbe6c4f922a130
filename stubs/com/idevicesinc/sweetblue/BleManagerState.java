// Stand-in for SweetBlue's BleManagerState (com.idevicesinc.sweetblue is not served).
package com.idevicesinc.sweetblue;

public enum BleManagerState {
    OFF, TURNING_ON, ON, TURNING_OFF, RESETTING, SCANNING
}
