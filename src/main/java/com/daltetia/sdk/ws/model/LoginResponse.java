/*
 * Answer body filled by Gson. Besides the plain getters, it turns the user into a local row.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;
import com.daltetia.sdk.dao.model.User;

/**
 * Answer of a login or a token refresh: the two tokens (without "Bearer") and the user.
 */
public class LoginResponse {
    @SerializedName("auth_token")
    private String authToken = null;
    @SerializedName("refresh_token")
    private String refreshToken = null;
    @SerializedName("user")
    private ResponseUser user = null;

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public ResponseUser getUser() {
        return user;
    }

    /**
     * Needs a user in the answer: with none, user is null and this call throws
     * NullPointerException.
     */
    public User getUserModel() {
        return user.getModelUser();
    }
}
