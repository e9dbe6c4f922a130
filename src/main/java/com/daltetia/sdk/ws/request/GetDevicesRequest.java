/*
 * Wraps the response to a device list fetch, tagged GET_DEVICES_LIST; the request has no body, so
 * getBody returns null.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseDevice;

import java.util.List;

import retrofit2.Response;

/**
 * Call to get a list of devices
 */
public class GetDevicesRequest extends ApiRequest<Void, List<ResponseDevice>> {

    public GetDevicesRequest( Response<List<ResponseDevice>> response) {
        super(ApiMethod.GET_DEVICES_LIST, null, response);
    }

}
