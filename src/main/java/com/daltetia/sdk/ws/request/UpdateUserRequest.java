/*
 * Pairs an UpdateUser body with the ResponseUser reply; the caller chooses the ApiMethod, so the
 * tag is not fixed by this class.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UpdateUser;

import retrofit2.Response;

/**
 * Call to update a user info
 */
public class UpdateUserRequest extends ApiRequest<UpdateUser, ResponseUser> {

    public UpdateUserRequest(ApiMethod method, UpdateUser body, Response<ResponseUser> response) {
        super(method, body, response);
    }

}
