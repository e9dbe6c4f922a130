/*
 * Retrofit declaration of one authenticated GET that fetches a single message, with its id as a
 * path segment.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.model.ResponseMessage;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ChatApi {

    /**
     * One message, by the id a push notification carried.
     */
    @GET("users/messages/{message_id}")
    Call<ResponseMessage> usersMessageGet(@Header("Authorization") String authorization, @Path("message_id") double messageId);
}
