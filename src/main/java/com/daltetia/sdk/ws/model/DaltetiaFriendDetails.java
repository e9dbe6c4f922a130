/*
 * Holds the settings one tag has for a friend as Gson-mapped fields: alias, picture reference,
 * link-loss, inverted link-loss and lost flags, share start and end dates, icon and color. equals
 * and hashCode cover all nine fields, and toString prints each one through indent.
 * getModelDaltetiaFriendSettings copies these settings into a new dao DaltetiaHasFriend for use
 * outside the JSON layer.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;

import java.util.Date;
import java.util.Objects;

public class DaltetiaFriendDetails {
    /**
     * Maps JSON key daltetia_alias. It becomes the alias of the converted DaltetiaHasFriend.
     */
    @SerializedName("daltetia_alias")
    private String daltetiaAlias = null;
    /**
     * Unlike DaltetiaDetails, this holds a picture reference rather than base64 data. It is stored
     * as the picture URL.
     */
    @SerializedName("daltetia_picture")
    private String daltetiaPicture = null;
    /**
     * The Boolean flags may be null when not sent. Any code that unboxes them must check for null
     * first.
     */
    @SerializedName("link_loss")
    private Boolean linkLoss = null;
    @SerializedName("inverted_link_loss")
    private Boolean invertedLinkLoss = null;
    @SerializedName("is_lost")
    private Boolean lost = null;
    /**
     * share_start_date and share_end_date map to Date fields. How the JSON text is parsed into a
     * Date depends on the date settings of the Gson instance in use.
     */
    @SerializedName("share_start_date")
    private Date shareStartDate = null;
    @SerializedName("share_end_date")
    private Date shareEndDate = null;
    @SerializedName("icon")
    private String icon = null;
    @SerializedName("color")
    private String color = null;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDaltetiaAlias() {
        return daltetiaAlias;
    }

    public void setDaltetiaAlias(String daltetiaAlias) {
        this.daltetiaAlias = daltetiaAlias;
    }

    public String getDaltetiaPicture() {
        return daltetiaPicture;
    }

    public void setDaltetiaPicture(String daltetiaPicture) {
        this.daltetiaPicture = daltetiaPicture;
    }

    public Boolean getLinkLoss() {
        return linkLoss;
    }

    public void setLinkLoss(Boolean linkLoss) {
        this.linkLoss = linkLoss;
    }

    public Boolean getInvertedLinkLoss() {
        return invertedLinkLoss;
    }

    public void setInvertedLinkLoss(Boolean invertedLinkLoss) {
        this.invertedLinkLoss = invertedLinkLoss;
    }

    public Boolean getLost() {
        return lost;
    }

    public void setLost(Boolean lost) {
        this.lost = lost;
    }

    public Date getShareStartDate() {
        return shareStartDate;
    }

    public void setShareStartDate(Date shareStartDate) {
        this.shareStartDate = shareStartDate;
    }

    public Date getShareEndDate() {
        return shareEndDate;
    }

    public void setShareEndDate(Date shareEndDate) {
        this.shareEndDate = shareEndDate;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DaltetiaFriendDetails daltetiaDetails = (DaltetiaFriendDetails) o;
        // Every field must match, including both share dates. Date.equals compares the millisecond
        // values.
        return Objects.equals(this.daltetiaAlias, daltetiaDetails.daltetiaAlias) &&
                Objects.equals(this.daltetiaPicture, daltetiaDetails.daltetiaPicture) &&
                Objects.equals(this.linkLoss, daltetiaDetails.linkLoss) &&
                Objects.equals(this.invertedLinkLoss, daltetiaDetails.invertedLinkLoss) &&
                Objects.equals(this.lost, daltetiaDetails.lost) &&
                Objects.equals(this.shareStartDate, daltetiaDetails.shareStartDate) &&
                Objects.equals(this.shareEndDate, daltetiaDetails.shareEndDate) &&
                Objects.equals(this.icon, daltetiaDetails.icon) &&
                Objects.equals(this.color, daltetiaDetails.color);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal details always hash alike.
        return Objects.hash(daltetiaAlias, daltetiaPicture, linkLoss, invertedLinkLoss, lost, shareStartDate, shareEndDate, icon, color);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class DaltetiaFriendDetails {\n");
        sb.append("    daltetiaAlias: ").append(indent(daltetiaAlias)).append("\n");
        sb.append("    daltetiaPicture: ").append(indent(daltetiaPicture)).append("\n");
        sb.append("    linkLoss: ").append(indent(linkLoss)).append("\n");
        sb.append("    invertedLinkLoss: ").append(indent(invertedLinkLoss)).append("\n");
        sb.append("    lost: ").append(indent(lost)).append("\n");
        // Dates print through Date.toString, which uses the JVM's default time zone.
        sb.append("    shareStartDate: ").append(indent(shareStartDate)).append("\n");
        sb.append("    shareEndDate: ").append(indent(shareEndDate)).append("\n");
        sb.append("    color: ").append(indent(color)).append("\n");
        sb.append("    icon: ").append(indent(icon)).append("\n");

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
     * Builds a new DaltetiaHasFriend on every call. Setters called on this object afterwards do
     * not affect an instance that was already returned.
     */
    public DaltetiaHasFriend getModelDaltetiaFriendSettings() {
        DaltetiaHasFriend friendDetails = new DaltetiaHasFriend();
        friendDetails.setAlias(daltetiaAlias);
        friendDetails.setPicture_url(daltetiaPicture);
        friendDetails.setShare_start_date(shareStartDate);
        friendDetails.setLinkloss(linkLoss);
        friendDetails.setInvertedLinkLoss(invertedLinkLoss);
        friendDetails.setLost(lost);
        friendDetails.setColor(color);
        friendDetails.setIcon(icon);
        return friendDetails;
    }
}
