package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.UserDaltetia;

import retrofit2.Response;

/**
 * Call to update a Daltetia of a user
 */
public class DaltetiaUpdateRequest extends ApiRequest<Daltetia, UserDaltetia> {

    /**
     * The body is the dao model Daltetia; the method is given by the caller.
     */
    public DaltetiaUpdateRequest(ApiMethod method, Daltetia body, Response<UserDaltetia> response) {
        super(method, body, response);
    }

}
