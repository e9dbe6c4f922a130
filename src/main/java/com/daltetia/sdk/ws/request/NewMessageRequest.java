/*
 * Wraps the reply to sending a message, tagged NEW_MESSAGE; the body slot is null.
 */
package com.daltetia.sdk.ws.request;

import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseMessage;

import retrofit2.Response;

/**
 * Call to send new message to a user
 */
public class NewMessageRequest extends ApiRequest<Void, ResponseMessage> {

    /**
     * The dao Message is kept here instead of as the body, so a handler can match the reply to the
     * local message.
     */
    final private Message message;

    public NewMessageRequest(Response<ResponseMessage> response, Message message) {
        super(ApiMethod.NEW_MESSAGE, null, response);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
