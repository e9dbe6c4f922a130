/*
 * Carries a permission state: LocationService posts REQUESTED when it lacks permission and starts
 * updates on GARANTED.
 */
package com.daltetia.sdk.state;

public class PermissionEvent {

    public enum PermissionState{REQUESTED, GARANTED}

    private final PermissionState state;

    public PermissionEvent(PermissionState state) {
        this.state = state;
    }

    public PermissionState getState() {
        return state;
    }
}
