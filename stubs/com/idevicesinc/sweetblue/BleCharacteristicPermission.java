// Stand-in for SweetBlue's BleCharacteristicPermission (com.idevicesinc.sweetblue is not served).
package com.idevicesinc.sweetblue;

public enum BleCharacteristicPermission {
    READ, WRITE
}
