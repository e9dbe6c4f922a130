package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.MessageThread;

import java.util.List;

import retrofit2.Response;

/**
 * Call to get a list of thread for a user
 */
public class GetThreadsRequest extends ApiRequest<Void, List<MessageThread>> {

    public GetThreadsRequest(Response<List<MessageThread>> response) {
        super(ApiMethod.GET_THREADS_LIST, null, response);
    }

}
