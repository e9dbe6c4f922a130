/*
 * Each constant reads one hardware identifier through its own override of getId. BLUETOOTH_MAC
 * returns an empty string rather than null when no address is available.
 */
package com.daltetia.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

/**
 * The hardware identifiers from which DeviceManager builds the device UUID.
 */
enum DeviceIdType
{
    /**
     * The Bluetooth adapter's MAC address, or "" when there is no adapter or it gives none.
     */
    BLUETOOTH_MAC {
        @Override
        String getId(Context context) {
            // A device without Bluetooth has no default adapter, so the adapter is checked before
            // getAddress is called.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String address = adapter != null ? adapter.getAddress() : null;
            return address != null ? address : "";
        }
    },

    /**
     * The hardware serial number, read from the ro.serialno system property.
     */
    SERIAL_NO {
        @Override
        String getId(Context context) {
            return SystemPropertyReader.getSystemProperty(context, "ro.serialno", Build.SERIAL);
        }
    };

    /**
     * Package-private, so only code in this package can ask for an id.
     */
    abstract String getId(Context context);
}
