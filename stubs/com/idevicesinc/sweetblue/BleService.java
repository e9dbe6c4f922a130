// Stand-in for SweetBlue's BleService (com.idevicesinc.sweetblue is not served): a service that the
// phone's GATT server offers.
package com.idevicesinc.sweetblue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleService {

    final UUID uuid;
    final List<BleCharacteristic> characteristics;

    public BleService(UUID uuid, BleCharacteristic... characteristics) {
        this.uuid = uuid;
        this.characteristics = Arrays.asList(characteristics);
    }

    BleCharacteristic find(UUID characteristic) {
        for (BleCharacteristic c : characteristics) {
            if (c.uuid.equals(characteristic)) return c;
        }
        return null;
    }
}
