/*
 * Adds an Authorization header to every outgoing request from a string that can be swapped at
 * runtime, so a client built once keeps sending the current token.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sets the Authorization header of every request to the current string ("Bearer <token>" or a raw
 * token); a session replaces the string when it gets a new token.
 */
public class AuthorizationInterceptor implements Interceptor {
    /**
     * Volatile so a value stored by setAuthorizationString is seen by the next intercept call on
     * any OkHttp thread.
     */
    private volatile String authorizationString;

    public AuthorizationInterceptor(String authorizationString) {
        this.authorizationString = authorizationString;
    }

    public void setAuthorizationString(String authorizationString) {
        this.authorizationString = authorizationString;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization header the request already had rather than adding a
        // second one.
        return chain.proceed(chain.request().newBuilder().header("Authorization", authorizationString).build());
    }
}
