/*
 * Immutable body built in one step by its constructor and written by Gson. The lists are stored as
 * passed, not copied.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a position report: where this phone is, the tags seen near it, and the addresses of other
 * nearby devices.
 */
public class Geolocation {
    @SerializedName("position")
    private Position position = null;
    /**
     * Named identities here but sent under the key "wistikis". It has no getter, so only Gson
     * reads it, when it serialises the body.
     */
    @SerializedName("wistikis")
    private List<DaltetiaIdentity> identities = null;
    @SerializedName("addresses")
    private List<String> addresses = null;

    public Geolocation(Position position, List<DaltetiaIdentity> identities, List<String> addresses) {
        this.position = position;
        this.identities = identities;
        this.addresses = addresses;
    }

    public Position getPosition() {
        return position;
    }

    public List<String> getAddresses() {
        return addresses;
    }
}
