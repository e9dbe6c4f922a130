/*
 * Pairs a geolocation Position with an msn_cipher string for JSON. The constructor sets both, and
 * the setters can replace either one.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

public class DaltetiaFound {
    @SerializedName("geolocation")
    private Position geolocation = null;
    @SerializedName("msn_cipher")
    private String msnCipher = null;


    /**
     * The cipher parameter is stored in msnCipher, which Gson writes under the key msn_cipher.
     */
    public DaltetiaFound(Position geolocation, String cipher) {
        this.geolocation = geolocation;
        this.msnCipher = cipher;
    }

    public Position getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(Position geolocation) {
        this.geolocation = geolocation;
    }

    public String getMsnCipher() {
        return msnCipher;
    }

    public void setMsnCipher(String msnCipher) {
        this.msnCipher = msnCipher;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class DaltetiaFound {\n");

        // Only the geolocation is printed, and it is appended without indent, so a multi-line
        // Position text is not re-indented.
        sb.append("  geolocation: ").append(geolocation).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
