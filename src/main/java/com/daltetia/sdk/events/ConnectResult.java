/*
 * Reports a connection attempt's outcome: the BleDevice, a message and an int status code.
 */
package com.daltetia.sdk.events;

import com.idevicesinc.sweetblue.BleDevice;

public class ConnectResult {

    public enum ConnectStatus{SUCCESS, CANCEL, FAIL}

    private BleDevice device;
    private String message;
    private int statusCode;

    public ConnectResult(BleDevice device, int statusCode, String message){
        this.device = device;
        this.statusCode = statusCode;
        this.message = message;
    }

    public BleDevice getDevice(){
        return device;
    }

    public String getMessage(){
        return message;
    }

    /**
     * Compares by ordinal: 0 means SUCCESS, 1 CANCEL, 2 FAIL, so reordering ConnectStatus changes
     * every match.
     */
    public boolean hasStatus(ConnectStatus status){
        return this.statusCode == status.ordinal();
    }

}
