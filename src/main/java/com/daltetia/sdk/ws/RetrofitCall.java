/*
 * Wraps a Retrofit Call behind DaltetiaCall, passing responses through unchanged and logging
 * failures before forwarding them; clones wrap a fresh copy of the inner call.
 */
package com.daltetia.sdk.ws;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Proxy to a retrofit call
 *
 * @param <T> Generic type that the call should return.
 */
public class RetrofitCall<T> implements DaltetiaCall<T> {

    private final Call<T> call;
    private static final String TAG = RetrofitCall.class.getCanonicalName();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a new RetrofitCall around a cloned inner Call, not a shallow copy sharing the
        // same Call.
        return cloneCall();
    }

    RetrofitCall(Call<T> call) {
        this.call = call;
    }

    @Override
    public void enqueue(final Callback<T> callback) {

        // HTTP error statuses still arrive in onResponse and are forwarded without logging; only
        // transport or conversion failures reach onFailure.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable error) {
                Logger.e(error, "Call failed");
                callback.onFailure(call, error);
            }

        });
    }

    public DaltetiaCall<T> cloneCall() {
        // A Retrofit Call can be executed only once, so cloning gives a call that can be enqueued
        // again.
        return new RetrofitCall<>(call.clone());
    }
}
