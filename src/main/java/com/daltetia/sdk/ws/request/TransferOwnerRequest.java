package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.Owner;
import com.daltetia.sdk.ws.model.UserDaltetia;

import retrofit2.Response;

/**
 * Call to transfer ownership a Daltetia to a user
 */
public class TransferOwnerRequest extends ApiRequest<Owner, UserDaltetia> {

    private Long daltetiaId;

    /**
     * Tagged TRANSFER_OWNER; keeps the Daltetia id beside the Owner body, so a handler knows which
     * Daltetia moved.
     */
    public TransferOwnerRequest(Long daltetiaId, Owner body, Response<UserDaltetia> response) {
        super(ApiMethod.TRANSFER_OWNER, body, response);
        this.daltetiaId = daltetiaId;
    }

    public Long getDaltetiaId() {
        return daltetiaId;
    }

}
