/*
 * Single-method handler for a typed success result, usable as a lambda.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

public interface TOnSuccessCallback<T> {
    void onSuccess(T result);
}
