/*
 * Adapts RetrofitCallback to a TApiCallback by forwarding success bodies to onSuccess and errors
 * to onError. With a null TApiCallback, both results are silently dropped.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.TApiCallback;

/**
 *
 * simple delegate to setup client interface function in SDKApi without touching retrofit specifics
 * @param <T>
 */
public class RetrofitApiCallback<T> extends RetrofitCallback<T> {
    private final TApiCallback<T> superCallback;

    public RetrofitApiCallback(TApiCallback<T> superCallback) {
        this.superCallback = superCallback;
    }

    @Override
    public void onResponse2(T response) {
        if (superCallback != null) superCallback.onSuccess(response);
    }

    @Override
    public void onFailure2(Throwable call) {
        if (superCallback != null) superCallback.onError(call);
    }
}
