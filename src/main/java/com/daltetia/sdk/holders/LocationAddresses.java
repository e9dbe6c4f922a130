/*
 * Pairs one Android Location with the list of Address entries for it. Both are set once at
 * construction and returned by reference through the getters.
 */
package com.daltetia.sdk.holders;

import android.location.Address;
import android.location.Location;

import java.util.List;

public class LocationAddresses {
    private final Location location;
    private final List<Address> addresses;

    public LocationAddresses(Location location, List<Address> addresses) {
        this.location = location;
        this.addresses = addresses;
    }

    public Location getLocation() {
        return location;
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
