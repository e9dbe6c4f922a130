package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.OwnershipDaltetia;
import com.daltetia.sdk.ws.model.UserDaltetia;

import retrofit2.Response;

/**
 * Call for become owner of a daltetia
 */
public class CreateDaltetiaOwnershipRequest extends ApiRequest<OwnershipDaltetia, UserDaltetia> {

    /**
     * Body type is OwnershipDaltetia, but null is always passed, so getBody returns null.
     */
    public CreateDaltetiaOwnershipRequest( Response<UserDaltetia> response) {
        super(ApiMethod.CREATE_DALTETIA_OWNERSHIP, null, response);
    }

}
