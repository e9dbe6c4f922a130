package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.model.DaltetiaFound;

import retrofit2.Response;

/**
 * Call to declare that a Daltetia has been found
 */
public class DeclareDaltetiaFoundRequest extends ApiRequest<DaltetiaFound, ResponseMessage> {

    final private Long daltetiaId;

    /**
     * Keeps the Daltetia id beside the body, so a handler can tell which Daltetia was declared
     * found.
     */
    public DeclareDaltetiaFoundRequest(Long daltetiaId, DaltetiaFound body, Response<ResponseMessage> response) {
        super(ApiMethod.DECLARE_DALTETIA_FOUND, body, response);
        this.daltetiaId = daltetiaId;
    }

    public Long getDaltetiaId() {
        return daltetiaId;
    }
}
