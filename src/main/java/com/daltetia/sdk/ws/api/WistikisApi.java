/*
 * Declares the Retrofit calls for tags and models. Retrofit builds the implementation, and each
 * method only prepares a Call, which the caller must then execute or enqueue to reach the server.
 * Every call takes the Authorization header value as a plain argument, so the caller decides the
 * exact text that is sent. Serial numbers are Long path values that Retrofit turns into text, e.g.
 * 123456789012 gives wistikis/123456789012.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.model.Daltetia;
import com.daltetia.sdk.ws.model.DaltetiaDetails;
import com.daltetia.sdk.ws.model.DaltetiaRecovery;
import com.daltetia.sdk.ws.model.Info;
import com.daltetia.sdk.ws.model.Model;
import com.daltetia.sdk.ws.model.OwnershipDaltetia;
import com.daltetia.sdk.ws.model.RecoveryCipher;
import com.daltetia.sdk.ws.model.UserDaltetia;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The tags: a user's list and settings, one tag, its firmware info and recovery, and the models.
 */
public interface WistikisApi {

    /**
     * Retrofit rejects a null path value with IllegalArgumentException when the request is built,
     * so the email and serial number must be set.
     */
    @PUT("users/{email}/wistikis/{serial_number}")
    Call<UserDaltetia> usersEmailWistikisSerialNumberPut(@Header("Authorization") String authorization, @Path("email") String email,
                                                         @Path("serial_number") Long serialNumber, @Body DaltetiaDetails details);

    @GET("wistikis/{serial_number}")
    Call<UserDaltetia> wistikisSerialNumberGet(@Header("Authorization") String authorization, @Path("serial_number") Long serialNumber);

    @POST("users/{email}/wistikis")
    Call<UserDaltetia> usersEmailWistikisPost(@Header("Authorization") String authorization, @Path("email") String email,
                                              @Body OwnershipDaltetia ownership);

    @GET("models")
    Call<List<Model>> getAllModels(@Header("Authorization") String authorization);

    @GET("users/{email}/wistikis")
    Call<List<UserDaltetia>> usersEmailWistikisGet(@Header("Authorization") String authorization, @Path("email") String email);

    /**
     * The annotations, not the parameter order, place each argument, so the header can come last
     * here and first in the other calls.
     */
    @PUT("wistikis/{serial_number}")
    Call<Daltetia> updateDaltetiaInfo(@Path("serial_number") Long serialNumber, @Body Info info,
                                      @Header("Authorization") String authorization);

    @POST("wistikis/{serial_number}/recovery")
    Call<RecoveryCipher> postDaltetiaRecovery(@Header("Authorization") String authorization, @Path("serial_number") Long serialNumber,
                                              @Body DaltetiaRecovery recovery);
}
