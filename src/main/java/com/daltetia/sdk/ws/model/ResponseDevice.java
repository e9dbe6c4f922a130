/*
 * Answer object filled by Gson. Only id and os have getters; the rest is reached by turning it
 * into a local Device.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.Device;

import java.util.Date;

/**
 * A phone or tablet of the user as the server returns it, with the place it was last seen.
 */
public class ResponseDevice {
    @SerializedName("id")
    private String id = null;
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
    @SerializedName("app_version")
    private Integer appVersion = null;
    @SerializedName("formatted_address")
    private String formattedAddress = null;
    @SerializedName("last_position_date")
    private Date lastPositionDate = null;

    public String getId() {
        return id;
    }

    public String getOs() {
        return os;
    }

    /**
     * Makes a new Device on each call from all nine fields in declaration order, id first and last
     * position date last. Values the answer lacked are passed as null.
     */
    public Device getModelDevice() {
        return new Device(id, name, manufacturer, model, os, version, appVersion, formattedAddress, lastPositionDate);
    }
}
