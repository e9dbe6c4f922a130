/*
 * Retrofit declarations for the session. login sends the credentials in the body and the device
 * ids as headers. refreshToken authenticates with the refresh token instead of an Authorization
 * header. logout deletes the token using the Authorization header.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.DaltetiaCall;
import com.daltetia.sdk.ws.model.Credentials;
import com.daltetia.sdk.ws.model.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Session calls: log in, refresh the auth token, log out.
 */
public interface LoginApi {

    /**
     * The device id, its uuid and the push token go as headers; a null push token is left out.
     */
    @POST("login")
    DaltetiaCall<LoginResponse> login(@Header("Device-Id") String deviceId, @Header("Device-Uuid") String uuid,
                                      @Header("Push-Token") String pushToken, @Body Credentials credentials);

    /**
     * Trades the refresh token for a new pair of tokens.
     */
    @POST("users/{email}/token")
    Call<LoginResponse> refreshToken(@Header("Device-Id") String deviceId, @Header("Refresh-Token") String refreshToken,
                                     @Path("email") String email);

    /**
     * Uses the same path as refreshToken and is told apart by the DELETE method.
     */
    @DELETE("users/{email}/token")
    DaltetiaCall<Void> logout(@Header("Authorization") String authorization, @Path("email") String email);
}
