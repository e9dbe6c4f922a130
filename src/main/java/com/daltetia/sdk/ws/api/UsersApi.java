/*
 * Retrofit declarations for accounts and conversations. Creating an account needs no Authorization
 * header; updating it, posting to a thread and listing a user's messages or threads all send one.
 */
package com.daltetia.sdk.ws.api;

import com.daltetia.sdk.ws.DaltetiaCall;
import com.daltetia.sdk.ws.model.MessageThread;
import com.daltetia.sdk.ws.model.NewMessage;
import com.daltetia.sdk.ws.model.NewUser;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UpdateUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Accounts, and the conversations of a user.
 */
public interface UsersApi {

    /**
     * The only call in this interface with no Authorization header.
     */
    @POST("users")
    DaltetiaCall<ResponseUser> createUserAccount(@Body NewUser newUser);

    /**
     * Retrofit ignores parameter order, so having the path before the header here, unlike the
     * other calls, changes nothing.
     */
    @PUT("users/{email}")
    DaltetiaCall<ResponseUser> usersEmailPut(@Path("email") String email, @Header("Authorization") String authorization,
                                             @Body UpdateUser user);

    /**
     * The thread is the conversation about one tag, so its id is that tag's serial number.
     */
    @POST("users/{email}/threads/{thread_id}/messages")
    Call<ResponseMessage> postNewMessageToThread(@Header("Authorization") String authorization, @Path("email") String email,
                                                 @Path("thread_id") double threadId, @Body NewMessage message);

    /**
     * Lists all of the user's messages across threads, while usersEmailThreadsGet lists the
     * threads themselves.
     */
    @GET("users/{email}/messages")
    Call<List<ResponseMessage>> usersEmailMessagesGet(@Header("Authorization") String authorization, @Path("email") String email);

    @GET("users/{email}/threads")
    Call<List<MessageThread>> usersEmailThreadsGet(@Header("Authorization") String authorization, @Path("email") String email);
}
