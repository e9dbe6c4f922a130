package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;

import retrofit2.Response;

/**
 * Share request whose body is a string
 */
public class ShareDaltetiaStringRequest extends ApiRequest<String, Void> {

    private Long daltetiaId;

    /**
     * Same type as ShareDaltetiaRequest, SHARE_DALTETIA; here the body is a String and the response
     * has none.
     */
    public ShareDaltetiaStringRequest(Long daltetiaId, String body, Response<Void> response) {
        super(ApiMethod.SHARE_DALTETIA, body, response);
        this.daltetiaId = daltetiaId;
    }

    public Long getDaltetiaId() {
        return daltetiaId;
    }

}
