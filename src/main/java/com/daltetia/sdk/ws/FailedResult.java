package com.daltetia.sdk.ws;

/**
 * This represents a failed result.
 *
 * @param <T> Generic type for a failed result.
 */
public class FailedResult<T> {
    /**
     * Pairs the API method with the error that made it fail, both fixed at construction.
     */
    final private ApiMethod request;
    final private Throwable error;


    public FailedResult(ApiMethod request, Throwable error) {
        this.request = request;
        this.error = error;
    }

    public ApiMethod getRequest() {
        return request;
    }
}
