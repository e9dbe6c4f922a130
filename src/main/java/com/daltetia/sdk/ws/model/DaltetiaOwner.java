package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DaltetiaOwner extends ResponseUser {
  @SerializedName("daltetia_has_owner")
  private DaltetiaOwnerDetails daltetiaHasOwner = null;

  /**
   * Get daltetiaHasOwner
   * @return daltetiaHasOwner
   **/
  public DaltetiaOwnerDetails getDaltetiaHasOwner() {
    return daltetiaHasOwner;
  }

  public void setDaltetiaHasOwner(DaltetiaOwnerDetails daltetiaHasOwner) {
    this.daltetiaHasOwner = daltetiaHasOwner;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() test means a subclass instance never equals a DaltetiaOwner.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DaltetiaOwner daltetiaOwner = (DaltetiaOwner) o;
    // Only daltetiaHasOwner is compared, so owners that differ only in fields inherited from
    // ResponseUser are equal. hashCode below must use the same field to stay consistent.
    return Objects.equals(this.daltetiaHasOwner, daltetiaOwner.daltetiaHasOwner);
  }

  @Override
  public int hashCode() {
    return Objects.hash(daltetiaHasOwner);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DaltetiaOwner {\n");
    // The parent's text is nested and indented here. The parent's fields are printed even though
    // equals ignores them.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    daltetiaHasOwner: ").append(toIndentedString(daltetiaHasOwner)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
