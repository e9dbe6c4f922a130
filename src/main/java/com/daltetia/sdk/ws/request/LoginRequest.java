/*
 * Holds the Credentials sent at login together with the LoginResponse reply, tagged LOGIN, so a
 * handler can read both afterwards.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.Credentials;
import com.daltetia.sdk.ws.model.LoginResponse;

import retrofit2.Response;

/**
 * Call to log in a user
 */
public class LoginRequest extends ApiRequest<Credentials, LoginResponse> {

    public LoginRequest(Credentials body, Response<LoginResponse> response) {
        super(ApiMethod.LOGIN, body, response);
    }

}
