/*
 * Carries the message list refresh's Retrofit response so that subscribers can check whether it
 * succeeded.
 */
package com.daltetia.sdk.dao.events;

import retrofit2.Response;

/**
 * Posted by DaoManager once the message list response has been handled and, if it succeeded, stored.
 */
public class MessagesListRefreshCompleteEvent {

    private final Response<?> response;

    public MessagesListRefreshCompleteEvent(Response<?> response) {
        this.response = response;
    }

    /**
     * Needs a non-null response; a null one throws here.
     */
    public boolean isSuccess() {
        return response.isSuccess();
    }
}
