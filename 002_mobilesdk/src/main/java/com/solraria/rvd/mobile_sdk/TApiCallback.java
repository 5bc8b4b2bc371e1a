/*
 * Deprecated generic callback: one method receives a typed result, another a Throwable.
 */
package com.solraria.rvd.mobile_sdk;

/** Do not use! */
@Deprecated
public interface TApiCallback<T> {
    void onSuccess(T result);
    void onError(Throwable error);
}
