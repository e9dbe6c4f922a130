/*
 * Extends the base tag record with its owner, model, friend list and last reported position, as
 * read from JSON. The overridden accessors act on the protected fields declared in Daltetia, so
 * both classes share one set of values. getModelDaltetia reuses the base conversion, then writes
 * the owner's tag settings and, when there is one, the last position onto the same dao object.
 * equals, hashCode and toString add owner, model and friends to the inherited fields.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class UserDaltetia extends Daltetia {

    /**
     * Source of owner_email and of every owner-side setting that getModelDaltetia writes.
     */
    @SerializedName("owner")
    private DaltetiaOwner owner = null;

    @SerializedName("model")
    private Model model = null;

    /**
     * Starts as an empty list, so a record without friends returns an empty list rather than null.
     * getFriends hands out this same list, so changes a caller makes to it alter this object.
     */
    @SerializedName("friends")
    private List<DaltetiaFriend> friends = new ArrayList<>();

    /**
     * Optional. getModelDaltetia writes accuracy, address, position date and coordinates only when
     * this is non-null.
     */
    @SerializedName("last_position")
    private ResponsePosition lastPosition = null;

    public DaltetiaOwner getOwner() {
        return owner;
    }

    public void setOwner(DaltetiaOwner owner) {
        this.owner = owner;
    }

    public ResponsePosition getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(ResponsePosition lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * These overrides only reach the protected fields inherited from Daltetia.
     */
    @Override
    public Date getLastSoftwareUpdate() {
        return lastSoftwareUpdate;
    }

    @Override
    public void setLastSoftwareUpdate(Date lastSoftwareUpdate) {
        this.lastSoftwareUpdate = lastSoftwareUpdate;
    }

    @Override
    public Date getActivationDate() {
        return activationDate;
    }

    @Override
    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    @Override
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    @Override
    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    @Override
    public Long getSerialNumber() {
        return serialNumber;
    }

    @Override
    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String getLastSoftwareVersion() {
        return lastSoftwareVersion;
    }

    @Override
    public void setLastSoftwareVersion(String lastSoftwareVersion) {
        this.lastSoftwareVersion = lastSoftwareVersion;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public List<DaltetiaFriend> getFriends() {
        return friends;
    }

    public void setFriends(List<DaltetiaFriend> friends) {
        this.friends = friends;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UserDaltetia daltetia = (UserDaltetia) o;
        // Compares the owner, the five inherited fields, model and friends. List.equals requires
        // the same friends in the same order.
        return Objects.equals(this.owner, daltetia.owner) &&
                Objects.equals(this.lastSoftwareUpdate, daltetia.lastSoftwareUpdate) &&
                Objects.equals(this.activationDate, daltetia.activationDate) &&
                Objects.equals(this.authenticationKey, daltetia.authenticationKey) &&
                Objects.equals(this.serialNumber, daltetia.serialNumber) &&
                Objects.equals(this.lastSoftwareVersion, daltetia.lastSoftwareVersion) &&
                Objects.equals(this.model, daltetia.model) &&
                Objects.equals(this.friends, daltetia.friends);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight values that equals compares, so equal objects hash alike.
        return Objects.hash(owner, lastSoftwareUpdate, activationDate, authenticationKey, serialNumber,
                lastSoftwareVersion, model, friends);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserDaltetia {\n");

        // Daltetia.toString prints the five inherited fields. The lines after it list those fields
        // again, together with owner, model and friends.
        sb.append("    ").append(indent(super.toString())).append("\n");
        sb.append("    owner: ").append(indent(owner)).append("\n");
        sb.append("    lastSoftwareUpdate: ").append(indent(lastSoftwareUpdate)).append("\n");
        sb.append("    activationDate: ").append(indent(activationDate)).append("\n");
        sb.append("    authenticationKey: ").append(indent(authenticationKey)).append("\n");
        sb.append("    serialNumber: ").append(indent(serialNumber)).append("\n");
        sb.append("    lastSoftwareVersion: ").append(indent(lastSoftwareVersion)).append("\n");
        sb.append("    model: ").append(indent(model)).append("\n");
        // A List prints as [a, b]. indent shifts the later lines of each friend's multi-line text
        // inside those brackets.
        sb.append("    friends: ").append(indent(friends)).append("\n");
        sb.append("}");
        return sb.toString();
    }


    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String indent(Object o) {
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    /**
     * Starts from the base conversion (serial, MAC, key, dates), then adds the owner settings.
     * owner and owner.getDaltetiaHasOwner() must be non-null, or this throws NullPointerException.
     */
    @Override
    public com.daltetia.sdk.dao.model.Daltetia getModelDaltetia() {
        // Calling super first fills in serial, MAC, key, dates and version. The owner lines below
        // then add to that same object instead of building a second one.
        com.daltetia.sdk.dao.model.Daltetia daltetia = super.getModelDaltetia();
        daltetia.setOwner_email(owner.getEmail());
        daltetia.setAlias(owner.getDaltetiaHasOwner().getDaltetiaAlias());
        daltetia.setPicture_url(owner.getDaltetiaHasOwner().getDaltetiaPicture());
        daltetia.setLinkloss(owner.getDaltetiaHasOwner().getLinkLoss());
        daltetia.setInvertedLinkLoss(owner.getDaltetiaHasOwner().getInvertedLinkLoss());
        daltetia.setLost(owner.getDaltetiaHasOwner().getLost());
        daltetia.setOwnership_date(owner.getDaltetiaHasOwner().getOwnershipStartDate());
        daltetia.setIcon(owner.getDaltetiaHasOwner().getIcon());
        daltetia.setColor(owner.getDaltetiaHasOwner().getColor());
        // With no last position, accuracy, address, position date and coordinates are never set by
        // this method.
        if (lastPosition != null) {
            daltetia.setAccuracy(lastPosition.getAccuracy());
            daltetia.setFormatted_address(lastPosition.getFormattedAddress());
            daltetia.setLast_position_date(lastPosition.getDate());
            // Coordinate 0 is read as latitude and 1 as longitude. Each element is read as a
            // BigDecimal, so another number type throws ClassCastException. getPosition() must be
            // non-null.
            daltetia.setLatitude(lastPosition.getPosition().getCoordinates().get(0).doubleValue());
            // Example: coordinates [48.85, 2.35] give latitude 48.85 and longitude 2.35.
            daltetia.setLongitude(lastPosition.getPosition().getCoordinates().get(1).doubleValue());
        }
        return daltetia;
    }
}
