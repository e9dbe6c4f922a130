/*
 * Retrofit declarations for one user's devices: a PUT that stores one device under its id, and a
 * GET that lists all of them. Both authenticate with a header.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.model.BasicDevice;
import com.daltetia.sdk.ws.model.ResponseDevice;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The phones and tablets of a user, with their push tokens.
 */
public interface DevicesApi {

    /**
     * Retrofit leaves out a null environment query parameter, but a null email or device id fails
     * the call.
     */
    @PUT("users/{email}/devices/{device_id}")
    Call<ResponseDevice> updateUserDevice(@Header("Authorization") String authorization, @Path("email") String email,
                                          @Path("device_id") String deviceId, @Query("environment") String environment,
                                          @Body BasicDevice device);

    @GET("users/{email}/devices")
    Call<List<ResponseDevice>> usersEmailDevicesGet(@Header("Authorization") String authorization, @Path("email") String email);
}
