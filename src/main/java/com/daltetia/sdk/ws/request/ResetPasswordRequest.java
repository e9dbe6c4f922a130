package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ForgotPasswordRequest;

import retrofit2.Response;

/**
 * Call to ask a password reset for password forgotten
 */
public class ResetPasswordRequest extends ApiRequest<ForgotPasswordRequest, Response<Void>> {

    /**
     * The response type is itself a Response, so this wraps a Response<Response<Void>>.
     */
    public ResetPasswordRequest(ForgotPasswordRequest body, Response<Response<Void>> response) {
        super(ApiMethod.RESET_PASSWORD, body, response);
    }

}
