/*
 * Answer object filled by Gson, read through getters or turned into a local model row.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * A tag model: its id (the first digit of a tag's serial number), its latest firmware version and
 * where to download that firmware.
 */
public class Model {
    @SerializedName("id")
    private Long id = null;
    @SerializedName("version")
    private String version = null;
    @SerializedName("url")
    private String url = null;

    public Long getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    /**
     * In this file the simple name Model means this class, so the local one is written in full.
     * Each call makes a new row, with its fourth value null.
     */
    public com.daltetia.sdk.dao.model.Model getModel() {
        return new com.daltetia.sdk.dao.model.Model(id, version, url, null);
    }
}
