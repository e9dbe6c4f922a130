package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Daltetia Position
 */
public class DaltetiaPosition {
  /**
   * This class overrides neither equals nor hashCode. Two positions holding the same values are
   * therefore distinct in sets and maps.
   */
  @SerializedName("serial_number")
  private Long serialNumber = null;

  @SerializedName("msn_cipher")
  private String msnCipher = null;

  /**
   * Serial number of the daltetia
   * @return serialNumber
   **/
  public Long getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(Long serialNumber) {
    this.serialNumber = serialNumber;
  }

  /**
   * Get msnCipher
   * @return msnCipher
   **/
  public String getMsnCipher() {
    return msnCipher;
  }

  public void setMsnCipher(String msnCipher) {
    this.msnCipher = msnCipher;
  }

  /**
   * Returns the string presentation of the object
   * @return String presentation of the object
   */
  @Override
  public String toString() {
    // Unlike the other models, fields are appended directly without re-indenting. The text ends
    // with a newline, and a null prints as "null".
    StringBuilder sb = new StringBuilder();
    sb.append("class DaltetiaPosition {\n");
    sb.append("  serialNumber: ").append(serialNumber).append("\n");
    sb.append("  msnCipher: ").append(msnCipher).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
