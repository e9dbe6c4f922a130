package com.daltetia.sdk.state;

/**
 * Holds an enabled or disabled state, set at construction and read through getState. LocationService
 * posts one whenever the location providers are switched on or off.
 */
public class StatusHolder {

    public enum EnabledState{ENABLED, DISABLED};

    private EnabledState state;

    public StatusHolder(EnabledState state) {
        this.state = state;
    }

    public EnabledState getState(){
        return state;
    }

}
