/*
 * Immutable login body whose two values are fixed by the constructor.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login body: the account's email and password.
 */
public class Credentials {
    @SerializedName("email")
    private String email = null;
    /**
     * There is no getter for this field; Gson reads it directly when it serialises the body.
     */
    @SerializedName("password")
    private String password = null;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }
}
