/*
 * Pairs the NewUser sent to create an account with the ResponseUser reply, tagged CREATE_ACCOUNT
 * so handlers can identify which call returned.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.NewUser;
import com.daltetia.sdk.ws.model.ResponseUser;

import retrofit2.Response;

/**
 * Call to create an account
 */
public class CreateAccountRequest extends ApiRequest<NewUser, ResponseUser> {


    public CreateAccountRequest(NewUser body, Response<ResponseUser> response) {
        super(ApiMethod.CREATE_ACCOUNT, body, response);
    }

}
