/*
 * Retrofit declarations for reporting where tags were seen: one call posts a position, the other
 * declares a found tag by its serial number.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.model.DaltetiaFound;
import com.daltetia.sdk.ws.model.Geolocation;
import com.daltetia.sdk.ws.model.ResponseMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Places where tags were seen. Both calls work without an account: a null authorization is left out.
 */
public interface PositionsApi {

    /**
     * The response has no body, so only the status shows success.
     */
    @POST("positions")
    Call<Void> savePosition(@Header("Authorization") String authorization, @Body Geolocation geolocation);

    /**
     * Declares a found tag; the answer is the first message of the conversation with its owner.
     */
    @POST("wistikis/{serial_number}/found")
    Call<ResponseMessage> daltetiaFoundPost(@Header("Authorization") String authorization, @Path("serial_number") Long daltetiaId,
                                            @Body DaltetiaFound daltetiaFound);
}
