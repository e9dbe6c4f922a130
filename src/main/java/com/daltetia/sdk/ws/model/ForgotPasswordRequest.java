/*
 * Immutable body holding only the email for which a password reset is asked, fixed at
 * construction.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a password reset request.
 */
public class ForgotPasswordRequest {
    @SerializedName("email")
    private String email = null;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
