/*
 * Pairs an Info body with the updated ws-model Daltetia reply; the ApiMethod comes from the
 * caller, so this class does not fix the tag.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.Info;
import com.daltetia.sdk.ws.model.Daltetia;

import retrofit2.Response;

/**
 * Call to update a Daltetia info
 */
public class UpdateDaltetiaInfoRequest extends ApiRequest<Info, Daltetia> {

    public UpdateDaltetiaInfoRequest(ApiMethod method, Info body, Response<Daltetia> response) {
        super(method, body, response);
    }

}
