/*
 * Single-method error handler taking a Throwable, usable as a lambda.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

public interface TOnErrorCallback {
    void onError(Throwable error);
}
