/*
 * Immutable body whose one field, set in the constructor, is written under the JSON key "email".
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a share: the email of the user the tag is shared with.
 */
public class Friend {
    @SerializedName("email")
    private String email = null;

    public Friend(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
