package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleManagerConfig;

/**
 * Used to filter BLE scans: only devices advertising the authentication service are part of the scan results.
 */

public class AuthenticationScanFilter implements BleManagerConfig.ScanFilter {
    @Override
    public Please onEvent(ScanEvent event) {
        // Acknowledges only devices whose advertisement lists the authentication service.
        return Please.acknowledgeIf(event.advertisedServices().contains(ServiceId.AUTHENTICATION.getUUID()));
    }
}
