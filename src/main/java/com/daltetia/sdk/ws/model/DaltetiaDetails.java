/*
 * Carries a tag's alias, a picture as a base64 string, link-loss, inverted link-loss and lost
 * flags, an icon and a color as Gson-mapped fields. The getters and setters only read and write
 * these fields. equals and hashCode cover all seven, and toString prints each one through indent
 * inside a class block.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DaltetiaDetails {
    @SerializedName("daltetia_alias")
    private String daltetiaAlias = null;
    /**
     * Maps JSON key daltetia_picture_base64 and holds the picture itself as text.
     * DaltetiaFriendDetails carries a picture reference instead.
     */
    @SerializedName("daltetia_picture_base64")
    private String daltetiaPictureBase64 = null;
    /**
     * The Boolean wrappers let each flag be null (not supplied) as well as true or false. Code
     * that unboxes these flags must check for null first, or it throws NullPointerException.
     */
    @SerializedName("link_loss")
    private Boolean linkLoss = null;
    @SerializedName("inverted_link_loss")
    private Boolean invertedLinkLoss = null;
    /**
     * Mapped from is_lost but named lost, so its accessors are getLost and setLost.
     */
    @SerializedName("is_lost")
    private Boolean lost = null;
    @SerializedName("icon")
    private String icon = null;
    @SerializedName("color")
    private String color = null;

    public String getDaltetiaAlias() {
        return daltetiaAlias;
    }

    public void setDaltetiaAlias(String daltetiaAlias) {
        this.daltetiaAlias = daltetiaAlias;
    }

    public String getDaltetiaPictureBase64() {
        return daltetiaPictureBase64;
    }

    public void setDaltetiaPictureBase64(String daltetiaPictureBase64) {
        this.daltetiaPictureBase64 = daltetiaPictureBase64;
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


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DaltetiaDetails daltetiaDetails = (DaltetiaDetails) o;
        // All seven fields must match. Boolean and String values compare by value, and two nulls
        // count as equal.
        return Objects.equals(this.daltetiaAlias, daltetiaDetails.daltetiaAlias) &&
                Objects.equals(this.daltetiaPictureBase64, daltetiaDetails.daltetiaPictureBase64) &&
                Objects.equals(this.linkLoss, daltetiaDetails.linkLoss) &&
                Objects.equals(this.invertedLinkLoss, daltetiaDetails.invertedLinkLoss) &&
                Objects.equals(this.lost, daltetiaDetails.lost) &&
                Objects.equals(this.color, daltetiaDetails.color) &&
                Objects.equals(this.icon, daltetiaDetails.icon);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, which keeps the two consistent.
        return Objects.hash(daltetiaAlias, daltetiaPictureBase64, linkLoss, invertedLinkLoss, lost, color, icon);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class DaltetiaDetails {\n");
        sb.append("    daltetiaAlias: ").append(indent(daltetiaAlias)).append("\n");
        // The base64 picture is printed in full, so this text grows with the size of the image.
        sb.append("    daltetiaPictureBase64: ").append(indent(daltetiaPictureBase64)).append("\n");
        sb.append("    linkLoss: ").append(indent(linkLoss)).append("\n");
        sb.append("    invertedLinkLoss: ").append(indent(invertedLinkLoss)).append("\n");
        sb.append("    lost: ").append(indent(lost)).append("\n");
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

}
