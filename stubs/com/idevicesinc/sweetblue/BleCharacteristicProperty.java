// Stand-in for SweetBlue's BleCharacteristicProperty (com.idevicesinc.sweetblue is not served).
package com.idevicesinc.sweetblue;

public enum BleCharacteristicProperty {
    READ, WRITE, WRITE_NO_RESPONSE, NOTIFY
}
