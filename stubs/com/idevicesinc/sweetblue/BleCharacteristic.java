// Stand-in for SweetBlue's BleCharacteristic (com.idevicesinc.sweetblue is not served): a
// characteristic of a service that the phone's GATT server offers.
package com.idevicesinc.sweetblue;

import java.util.UUID;

public class BleCharacteristic {

    final UUID uuid;
    final BleCharacteristicProperty property;
    final BleCharacteristicPermission permission;

    public BleCharacteristic(UUID uuid, BleCharacteristicProperty property, BleCharacteristicPermission permission) {
        this.uuid = uuid;
        this.property = property;
        this.permission = permission;
    }
}
