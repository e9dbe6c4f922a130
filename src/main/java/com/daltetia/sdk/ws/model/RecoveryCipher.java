/*
 * Answer body with one read-only value, filled by Gson from the "cipher" key; it stays null if the
 * answer has no such key.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a recovery: the bytes to write back to the tag's recovery token
 * characteristic, as a hex string (the recovery token encrypted with the tag's authentication key,
 * AES-128 ECB).
 */
public class RecoveryCipher {
    @SerializedName("cipher")
    private String cipher = null;

    public String getCipher() {
        return cipher;
    }
}
