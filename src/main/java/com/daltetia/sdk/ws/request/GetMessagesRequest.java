package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseMessage;

import java.util.List;

import retrofit2.Response;

/**
 * Call for getting a list of message for a user.
 */
public class GetMessagesRequest extends ApiRequest<Void, List<ResponseMessage>> {

    /**
     * No request body, so body is null; the type is always GET_MESSAGES_LIST.
     */
    public GetMessagesRequest(Response<List<ResponseMessage>> response) {
        super(ApiMethod.GET_MESSAGES_LIST, null, response);
    }


}
