/*
 * Retrofit declarations that act on one tag by its serial number: POST adds a friend, DELETE
 * removes a friend by email, and PUT hands the tag to a new owner. Every call sends the
 * Authorization header.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.model.Friend;
import com.daltetia.sdk.ws.model.Owner;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UserDaltetia;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Sharing a tag with friends, and giving it to a new owner.
 */
public interface SharesApi {

    /**
     * The friend to add goes in the body, and the answer is a ResponseUser.
     */
    @POST("wistikis/{serial_number}/friends")
    Call<ResponseUser> shareDaltetia(@Header("Authorization") String authorization, @Path("serial_number") Long daltetiaId,
                                     @Body Friend friend);

    @PUT("wistikis/{serial_number}/owner")
    Call<UserDaltetia> transferOwner(@Header("Authorization") String authorization, @Path("serial_number") Long daltetiaId,
                                     @Body Owner owner);

    /**
     * The friend is named in the path, so no body is sent.
     */
    @DELETE("wistikis/{serial_number}/friends/{email}")
    Call<Void> unshareDaltetia(@Header("Authorization") String authorization, @Path("serial_number") Long daltetiaId,
                               @Path("email") String friendEmail);
}
