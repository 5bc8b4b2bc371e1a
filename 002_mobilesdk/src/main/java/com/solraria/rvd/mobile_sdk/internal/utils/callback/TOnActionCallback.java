/*
 * Single-method handler that receives a value, usable as a lambda.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

public interface TOnActionCallback<T> {
    void onAction(T result);
}
