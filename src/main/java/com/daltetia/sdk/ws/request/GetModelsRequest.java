package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.Model;

import java.util.List;

import retrofit2.Response;

/**
 * Call to get a list of Daltetia models
 */
public class GetModelsRequest extends ApiRequest<Void, List<Model>> {

    /**
     * No request body, so body is null; the type is always GET_MODELS_LIST.
     */
    public GetModelsRequest(Response<List<Model>> response) {
        super(ApiMethod.GET_MODELS_LIST, null, response);
    }

}
