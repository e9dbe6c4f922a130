/*
 * OkHttp interceptor that puts the User-Agent string given at construction on each outgoing
 * request before passing it down the chain.
 */
package com.daltetia.sdk.ws;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    final private String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Requests are immutable, so a copy is built; header() replaces any existing User-Agent
        // value rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", this.userAgent)
                .build();
        return chain.proceed(request);
    }
}
