// Stand-in for SweetBlue's BleDeviceState (com.idevicesinc.sweetblue is not served): the states a
// device can be in at once.
package com.idevicesinc.sweetblue;

/**
 * Lacks SweetBlue's bonding states, such as BONDED and BONDING.
 */
public enum BleDeviceState {
    UNDISCOVERED, DISCOVERED, ADVERTISING,
    DISCONNECTED, CONNECTING_OVERALL, CONNECTING, CONNECTED, DISCOVERING_SERVICES,
    AUTHENTICATING, AUTHENTICATED, INITIALIZING, INITIALIZED,
    RECONNECTING_LONG_TERM, PERFORMING_OTA
}
