/*
 * Carries the model list refresh's Retrofit response so that subscribers can check whether it
 * succeeded.
 */
package com.daltetia.sdk.dao.events;

import retrofit2.Response;

/**
 * Posted by DaoManager once a successful model list response has been stored.
 */
public class DaltetiaModelListRefreshCompleteEvent {

    private final Response<?> response;

    public DaltetiaModelListRefreshCompleteEvent(Response<?> response) {
        this.response = response;
    }

    /**
     * Needs a non-null response; a null one throws here.
     */
    public boolean isSuccess() {
        return response.isSuccess();
    }
}
