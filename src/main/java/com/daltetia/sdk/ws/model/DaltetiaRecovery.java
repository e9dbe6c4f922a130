/*
 * Carries the three strings of a lost-daltetia recovery, the MSN cipher, the authorization key and
 * the recovery token, as a Gson-mapped bean. Gson fills each field from the JSON key in its
 * @SerializedName, and the setters let one be built in code. equals, hashCode and toString all
 * work over those same three fields.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Lost Daltetia Recovery
 */
public class DaltetiaRecovery  {
  @SerializedName("msn_cipher")
  private String msnCipher = null;

  /**
   * Every field is a plain String with a null initializer, so a key absent from the JSON stays
   * null.
   */
  @SerializedName("authorization_key")
  private String authorizationKey = null;

  @SerializedName("recovery_token")
  private String recoveryToken = null;

  /**
   * The cipher of the daltetia MSN.
   * @return msnCipher
   **/
  public String getMsnCipher() {
    return msnCipher;
  }

  public void setMsnCipher(String msnCipher) {
    this.msnCipher = msnCipher;
  }

  /**
   * The authorization key of the recovery
   * @return authorizationKey
   **/
  public String getAuthorizationKey() {
    return authorizationKey;
  }

  public void setAuthorizationKey(String authorizationKey) {
    this.authorizationKey = authorizationKey;
  }

  /**
   * The recovery token
   * @return recoveryToken
   **/
  public String getRecoveryToken() {
    return recoveryToken;
  }

  public void setRecoveryToken(String recoveryToken) {
    this.recoveryToken = recoveryToken;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DaltetiaRecovery daltetiaRecovery = (DaltetiaRecovery) o;
    // Two recoveries are equal only when all three strings match, with two nulls counting as a
    // match.
    return Objects.equals(this.msnCipher, daltetiaRecovery.msnCipher) &&
        Objects.equals(this.authorizationKey, daltetiaRecovery.authorizationKey) &&
        Objects.equals(this.recoveryToken, daltetiaRecovery.recoveryToken);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping the two methods consistent.
    return Objects.hash(msnCipher, authorizationKey, recoveryToken);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DaltetiaRecovery {\n");
    
    // Each value goes through toIndentedString, so null prints as the text null.
    sb.append("    msnCipher: ").append(toIndentedString(msnCipher)).append("\n");
    sb.append("    authorizationKey: ").append(toIndentedString(authorizationKey)).append("\n");
    sb.append("    recoveryToken: ").append(toIndentedString(recoveryToken)).append("\n");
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
    // Indents any embedded newline by four spaces so a multi-line value stays inside the braces.
    return o.toString().replace("\n", "\n    ");
  }

}
