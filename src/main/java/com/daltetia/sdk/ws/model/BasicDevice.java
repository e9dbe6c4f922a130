/*
 * Request body that a caller fills through setters and that Gson writes as JSON, using the key
 * given in each @SerializedName.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body describing this phone to the server, with its push token.
 */
public class BasicDevice {
    /**
     * All fields start null and there are no getters. With Gson's default settings a field that
     * was never set is left out of the JSON, so a partly filled device sends only what was set.
     */
    @SerializedName("name")
    private String name = null;
    @SerializedName("manufacturer")
    private String manufacturer = null;
    @SerializedName("model")
    private String model = null;
    @SerializedName("os")
    private String os = null;
    @SerializedName("version")
    private String version = null;
    @SerializedName("token")
    private String token = null;
    @SerializedName("app_version")
    private Integer appVersion = null;

    public void setName(String name) {
        this.name = name;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }
}
