/*
 * Immutable body for giving a tag a new owner, fixed at construction.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a transfer: the new owner's email, and whether the current friends lose the share.
 */
public class Owner {
    @SerializedName("email")
    private String email = null;
    /**
     * A primitive, so Gson always writes it, as true or false. It has no getter.
     */
    @SerializedName("remove_friends")
    private boolean removeFriends;

    public Owner(String email, boolean removeFriends) {
        this.email = email;
        this.removeFriends = removeFriends;
    }

    public String getEmail() {
        return email;
    }
}
