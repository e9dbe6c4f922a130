// Stand-in for SweetBlue's BleDeviceIterator (com.idevicesinc.sweetblue is not served).
package com.idevicesinc.sweetblue;

import java.util.Iterator;
import java.util.List;

public class BleDeviceIterator implements Iterator<BleDevice> {

    private final Iterator<BleDevice> devices;

    BleDeviceIterator(List<BleDevice> devices) {
        this.devices = devices.iterator();
    }

    @Override public boolean hasNext() {
        return devices.hasNext();
    }

    @Override public BleDevice next() {
        return devices.next();
    }
}
