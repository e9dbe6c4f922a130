package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.UserDaltetia;

import java.util.List;

import retrofit2.Response;

/**
 * Call to get a list of Daltetia for a user
 */
public class GetDaltetiaListRequest extends ApiRequest<Void, List<UserDaltetia>> {

    /**
     * No request body, so body is null; the type is always GET_WISTKI_LIST.
     */
    public GetDaltetiaListRequest(Response<List<UserDaltetia>> response) {
        super(ApiMethod.GET_WISTKI_LIST, null, response);
    }

}
