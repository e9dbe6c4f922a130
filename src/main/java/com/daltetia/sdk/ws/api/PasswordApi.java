/*
 * Retrofit declaration of the password reset request, which is sent without an Authorization
 * header.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.DaltetiaCall;
import com.daltetia.sdk.ws.model.ForgotPasswordRequest;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PasswordApi {

    /**
     * Asks for a reset mail to the given address.
     */
    @POST("password/reset")
    DaltetiaCall<Response<Void>> resetPassword(@Body ForgotPasswordRequest request);
}
