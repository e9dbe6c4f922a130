/*
 * Holds one tag's serial number, authentication key, activation date, last software update date
 * and software version as Gson-mapped fields. equals, hashCode and toString are all built from
 * these five values. getModelDaltetia copies the same values into a new dao-package Daltetia and
 * derives its MAC address from the serial number. UserDaltetia reuses that conversion and adds
 * owner and position data on top. The private indent helper formats each field, so nested
 * multi-line values stay aligned inside the braces.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.ble.BleUtils;

import java.util.Date;
import java.util.Objects;

/**
 * Base tag record. Its fields are protected so UserDaltetia reads them directly.
 */
public class Daltetia {

    /**
     * Maps the JSON key serial_number. getModelDaltetia uses it twice: as the serial number and,
     * through BleUtils.longToMac, as the MAC address of the converted model.
     */
    @SerializedName("serial_number")
    protected Long serialNumber = null;

    @SerializedName("authentication_key")
    protected String authenticationKey = null;

    @SerializedName("activation_date")
    protected Date activationDate = null;

    @SerializedName("last_software_update")
    protected Date lastSoftwareUpdate = null;

    @SerializedName("last_software_version")
    protected String lastSoftwareVersion = null;


    /**
     ** Serial number of the Daltetia
     **/
    public Long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     ** Authentication key of the Daltetia
     **/
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getLastSoftwareUpdate() {
        return lastSoftwareUpdate;
    }

    public void setLastSoftwareUpdate(Date lastSoftwareUpdate) {
        this.lastSoftwareUpdate = lastSoftwareUpdate;
    }

    public String getLastSoftwareVersion() {
        return lastSoftwareVersion;
    }

    public void setLastSoftwareVersion(String lastSoftwareVersion) {
        this.lastSoftwareVersion = lastSoftwareVersion;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Daltetia daltetia = (Daltetia) o;
        // All five fields take part. Exact class matching keeps this from equalling a UserDaltetia.
        return Objects.equals(this.serialNumber, daltetia.serialNumber) &&
                Objects.equals(this.authenticationKey, daltetia.authenticationKey) &&
                Objects.equals(this.activationDate, daltetia.activationDate) &&
                Objects.equals(this.lastSoftwareUpdate, daltetia.lastSoftwareUpdate) &&
                Objects.equals(this.lastSoftwareVersion, daltetia.lastSoftwareVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(serialNumber, authenticationKey, activationDate, lastSoftwareUpdate, lastSoftwareVersion);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Daltetia {\n");

        // indent turns a null into the text null and shifts every later line of a multi-line value
        // four spaces to the right.
        sb.append("    serialNumber: ").append(indent(serialNumber)).append("\n");
        sb.append("    authenticationKey: ").append(indent(authenticationKey)).append("\n");
        sb.append("    activationDate: ").append(indent(activationDate)).append("\n");
        sb.append("    lastSoftwareUpdate: ").append(indent(lastSoftwareUpdate)).append("\n");
        sb.append("    lastSoftwareVersion: ").append(indent(lastSoftwareVersion)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds a new dao Daltetia on each call. serial_number and mac_address both come from
     * serialNumber, and lastSoftwareUpdate is written to last_update_date. Fields with no
     * counterpart here, such as owner and position, are left to UserDaltetia's override.
     */
    public com.daltetia.sdk.dao.model.Daltetia getModelDaltetia() {
        com.daltetia.sdk.dao.model.Daltetia daltetia = new com.daltetia.sdk.dao.model.Daltetia();
        daltetia.setSerial_number(serialNumber);
        daltetia.setMac_address(BleUtils.longToMac(serialNumber));
        daltetia.setAuthentication_key(authenticationKey);
        daltetia.setLast_update_date(lastSoftwareUpdate);
        daltetia.setLast_software_version(lastSoftwareVersion);
        daltetia.setActivation_date(activationDate);
        return daltetia;
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String indent(Object o) {
        // Example: "v1\nbeta" becomes "v1\n    beta", so the second line sits under the field
        // label. A value with no newline is returned unchanged.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

}
