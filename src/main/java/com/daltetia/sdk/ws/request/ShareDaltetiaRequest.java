package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.Friend;
import com.daltetia.sdk.ws.model.ResponseUser;

import retrofit2.Response;

/**
 * Call to share a Daltetia to a user
 */
public class ShareDaltetiaRequest extends ApiRequest<Friend, ResponseUser> {

    private Long daltetiaId;

    /**
     * Keeps the Daltetia id with the Friend body; ShareDaltetiaStringRequest also uses
     * SHARE_DALTETIA, so check the class.
     */
    public ShareDaltetiaRequest(Long daltetiaId, Friend body, Response<ResponseUser> response) {
        super(ApiMethod.SHARE_DALTETIA, body, response);
        this.daltetiaId = daltetiaId;
    }

    public Long getDaltetiaId() {
        return daltetiaId;
    }

}
