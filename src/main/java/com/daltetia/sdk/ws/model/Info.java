/*
 * Request body carrying a firmware version and an update date. It is filled through setters and
 * passed as the body of WistikisApi.updateDaltetiaInfo.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Firmware facts of a tag sent to the server: the version it runs and when it was updated.
 */
public class Info {
    @SerializedName("last_software_version")
    private String lastSoftwareVersion = null;
    /**
     * How this Date is written as text is decided by the Gson instance that serialises the body,
     * not here.
     */
    @SerializedName("last_software_update")
    private Date lastSoftwareUpdate = null;

    public String getLastSoftwareVersion() {
        return lastSoftwareVersion;
    }

    public void setLastSoftwareVersion(String lastSoftwareVersion) {
        this.lastSoftwareVersion = lastSoftwareVersion;
    }

    public Date getLastSoftwareUpdate() {
        return lastSoftwareUpdate;
    }

    public void setLastSoftwareUpdate(Date lastSoftwareUpdate) {
        this.lastSoftwareUpdate = lastSoftwareUpdate;
    }
}
