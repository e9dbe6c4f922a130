/*
 * Holds the details of one owner link for a daltetia as a Gson-mapped bean: alias, picture, two
 * link-loss flags, a lost flag, ownership start and end dates, icon and color. Each field starts
 * null and is filled either by Gson from the JSON key named in its @SerializedName or by its
 * setter, and each getter returns the stored value as is. equals and hashCode both cover all nine
 * fields, and toString lists them one per line through toIndentedString.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

/**
 * Details of the connection between a daltetia and its owner
 */
public class DaltetiaOwnerDetails  {
  /**
   * Gson reads and writes this field under the key in the annotation, not under the field name, so
   * renaming the field keeps the JSON format while editing the key changes it.
   */
  @SerializedName("daltetia_alias")
  private String daltetiaAlias = null;

  @SerializedName("daltetia_picture")
  private String daltetiaPicture = null;

  /**
   * Boolean rather than boolean lets null stand for a value the JSON did not supply, kept apart
   * from an explicit false.
   */
  @SerializedName("link_loss")
  private Boolean linkLoss = null;

  @SerializedName("inverted_link_loss")
  private Boolean invertedLinkLoss = null;

  /**
   * The JSON key is is_lost but the field is named lost, which gives the accessors getLost and
   * setLost.
   */
  @SerializedName("is_lost")
  private Boolean lost = null;

  /**
   * Gson converts this key to and from a Date, and a key missing from the JSON leaves the field at
   * its null initializer.
   */
  @SerializedName("ownership_start_date")
  private Date ownershipStartDate = null;

  @SerializedName("ownership_end_date")
  private Date ownershipEndDate = null;

  @SerializedName("icon")
  private String icon = null;

  @SerializedName("color")
  private String color = null;

  /**
   * Alias of the daltetia
   * @return daltetiaAlias
   **/
  public String getDaltetiaAlias() {
    return daltetiaAlias;
  }

  public void setDaltetiaAlias(String daltetiaAlias) {
    this.daltetiaAlias = daltetiaAlias;
  }

  /**
   * Picture of the daltetia
   * @return daltetiaPicture
   **/
  public String getDaltetiaPicture() {
    return daltetiaPicture;
  }

  public void setDaltetiaPicture(String daltetiaPicture) {
    this.daltetiaPicture = daltetiaPicture;
  }

  /**
   * Link loss setting of the daltetia
   * @return linkLoss
   **/
  public Boolean getLinkLoss() {
    return linkLoss;
  }

  public void setLinkLoss(Boolean linkLoss) {
    this.linkLoss = linkLoss;
  }

  /**
   * Inverted link loss setting of the daltetia
   * @return invertedLinkLoss
   **/
  public Boolean getInvertedLinkLoss() {
    return invertedLinkLoss;
  }

  public void setInvertedLinkLoss(Boolean invertedLinkLoss) {
    this.invertedLinkLoss = invertedLinkLoss;
  }

  /**
   * Indicates whether the daltetia is lost or not.
   * @return lost
   **/
  public Boolean getLost() {
    return lost;
  }

  public void setLost(Boolean lost) {
    this.lost = lost;
  }

  /**
   * Color of the daltetia
   * @return color
   **/
  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  /**
   * Icon of the daltetia
   * @return icon
   **/
  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  /**
   * Start date of the ownership
   * @return ownershipStartDate
   **/
  public Date getOwnershipStartDate() {
    return ownershipStartDate;
  }

  public void setOwnershipStartDate(Date ownershipStartDate) {
    this.ownershipStartDate = ownershipStartDate;
  }

  /**
   * End date of the ownership
   * @return ownershipEndDate
   **/
  public Date getOwnershipEndDate() {
    return ownershipEndDate;
  }

  public void setOwnershipEndDate(Date ownershipEndDate) {
    this.ownershipEndDate = ownershipEndDate;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass instead of instanceof means an instance of a subclass never equals a
    // DaltetiaOwnerDetails, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DaltetiaOwnerDetails daltetiaOwnerDetails = (DaltetiaOwnerDetails) o;
    // Objects.equals counts two nulls as equal, so two fresh instances with nothing set compare
    // equal.
    return Objects.equals(this.daltetiaAlias, daltetiaOwnerDetails.daltetiaAlias) &&
        Objects.equals(this.daltetiaPicture, daltetiaOwnerDetails.daltetiaPicture) &&
        Objects.equals(this.linkLoss, daltetiaOwnerDetails.linkLoss) &&
        Objects.equals(this.invertedLinkLoss, daltetiaOwnerDetails.invertedLinkLoss) &&
        Objects.equals(this.lost, daltetiaOwnerDetails.lost) &&
        Objects.equals(this.ownershipStartDate, daltetiaOwnerDetails.ownershipStartDate) &&
        Objects.equals(this.ownershipEndDate, daltetiaOwnerDetails.ownershipEndDate) && 
        Objects.equals(this.color, daltetiaOwnerDetails.color) &&
        Objects.equals(this.icon, daltetiaOwnerDetails.icon) ;
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal objects share a hash code; a new
    // field must be added to both methods.
    return Objects.hash(daltetiaAlias, daltetiaPicture, linkLoss, invertedLinkLoss, lost, ownershipStartDate, ownershipEndDate, color, icon);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DaltetiaOwnerDetails {\n");
    
    sb.append("    daltetiaAlias: ").append(toIndentedString(daltetiaAlias)).append("\n");
    sb.append("    daltetiaPicture: ").append(toIndentedString(daltetiaPicture)).append("\n");
    // The Boolean fields print as true, false or null, so an unset flag is visible in the output.
    sb.append("    linkLoss: ").append(toIndentedString(linkLoss)).append("\n");
    sb.append("    invertedLinkLoss: ").append(toIndentedString(invertedLinkLoss)).append("\n");
    sb.append("    lost: ").append(toIndentedString(lost)).append("\n");
    // Dates use Date's own toString format, which is not the JSON format Gson writes.
    sb.append("    ownershipStartDate: ").append(toIndentedString(ownershipStartDate)).append("\n");
    sb.append("    ownershipEndDate: ").append(toIndentedString(ownershipEndDate)).append("\n");
    sb.append("    color: ").append(toIndentedString(color)).append("\n");
    sb.append("    icon: ").append(toIndentedString(icon)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of failing on the toString call below.
    if (o == null) {
      return "null";
    }
    // Continuation lines get four extra spaces so a multi-line value stays under its label, for
    // example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
