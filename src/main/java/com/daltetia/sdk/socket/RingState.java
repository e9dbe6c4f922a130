/*
 * Defines the two ring states that sendDeviceStatus reports to the server.
 */
package com.daltetia.sdk.socket;

public enum RingState {
    RINGING,
    NOT_RINGING
}
