package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleManagerConfig;

/**
 * Used to filter BLE scans: only devices advertising the ownership service are part of the scan results.
 */

public class OwnershipScanFilter implements BleManagerConfig.ScanFilter {
    @Override
    public Please onEvent(ScanEvent event) {
        // Acknowledges only devices whose advertisement lists the ownership service.
        return Please.acknowledgeIf(event.advertisedServices().contains(ServiceId.OWNERSHIP.getUUID()));
    }
}
