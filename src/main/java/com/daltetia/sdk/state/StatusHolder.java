package com.daltetia.sdk.state;

/**
 * Holds an enabled or disabled state read through getState; no constructor or setter assigns it
 * here.
 */
public class StatusHolder {

    public enum EnabledState{ENABLED, DISABLED};

    private EnabledState state;

    public EnabledState getState(){
        return state;
    }

}
