// Stand-in for SweetBlue's BleConnectionPriority (com.idevicesinc.sweetblue is not served).
package com.idevicesinc.sweetblue;

public enum BleConnectionPriority {
    LOW, MEDIUM, HIGH
}
