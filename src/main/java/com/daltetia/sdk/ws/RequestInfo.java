package com.daltetia.sdk.ws;

/**
 * Stores the {@link ApiMethod} of a request.
 */
public class RequestInfo {
    /**
     * The only state; it is fixed at construction.
     */
    private final ApiMethod method;

    public RequestInfo(ApiMethod method) {
        this.method = method;
    }

    public ApiMethod getMethod() {
        return method;
    }
}
