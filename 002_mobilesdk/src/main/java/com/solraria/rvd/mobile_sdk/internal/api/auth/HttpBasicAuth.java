/*
 * Rewrites each outgoing request with an Authorization header built from the current username and
 * password.
 */
package com.solraria.rvd.mobile_sdk.internal.api.auth;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds HTTP Basic credentials to every request.
 */
public class HttpBasicAuth implements Interceptor {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Authorization header already on the request. The fields are read on
        // every request, so both setters must run before the first call.
        return chain.proceed(chain.request().newBuilder().header("Authorization", Credentials.basic(username, password)).build());
    }
}
