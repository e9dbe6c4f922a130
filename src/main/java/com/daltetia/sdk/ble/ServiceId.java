/*
 * Maps each GATT service the SDK uses to its UUID string, parsed on every getUUID call.
 * IMMEDIATE_ALERT and DEVICE_INFORMATION use the Bluetooth SIG base UUID.
 */
package com.daltetia.sdk.ble;

import java.util.UUID;

public enum ServiceId {

	OWNERSHIP("edfec601-9910-0bac-5241-d8bda6932a2f"),
	AUTHENTICATION("edfec600-9910-0bac-5241-d8bda6932a2f"),
	IMMEDIATE_ALERT("00001802-0000-1000-8000-00805f9b34fb"),
	DEVICE_INFORMATION("0000180A-0000-1000-8000-00805f9b34fb"),
	RING_DALTETIA("edfec602-9910-0bac-5241-d8bda6932a2f"),
	SPOTA("0000fef5-0000-1000-8000-00805f9b34fb"),
	CHIPOLO("0000fe33-0000-1000-8000-00805f9b34fb");

    private String mUUID;

    ServiceId(String uuid) {
        mUUID = uuid;
    }

    public UUID getUUID() {
        return UUID.fromString(mUUID);
    }
}
