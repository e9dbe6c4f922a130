package com.daltetia.sdk.ws;

import retrofit2.Callback;

/**
 * Interface that is used to proxy a retrofit call
 *
 * @param <T> Generic type that the call should return.
 */
public interface DaltetiaCall<T> {

    /**
     * Implemented by RetrofitCall; CallWrapperFactory returns it for methods declared as
     * DaltetiaCall.
     */
    void enqueue(Callback<T> callback);

}
