/*
 * Wraps one ConnectResult, set only at construction.
 */
package com.daltetia.sdk.events;

public class ConnectResultHolder {

    private ConnectResult result;

    public ConnectResultHolder(ConnectResult result){
        this.result = result;
    }

}
