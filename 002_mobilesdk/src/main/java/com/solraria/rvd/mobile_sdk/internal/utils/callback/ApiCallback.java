/*
 * Adapts separate success and error handlers into one TApiCallback. Each constructor fills only
 * some fields and leaves the rest null. onSuccess runs the success action before the wrapped
 * callback, and onError runs the wrapped callback before the error callback; null targets are
 * skipped.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

import com.solraria.rvd.mobile_sdk.TApiCallback;

@Deprecated
public class ApiCallback<T> implements TApiCallback<T> {
    private final TApiCallback errorCallback;
    private final TApiCallback superCallback;
    private final TOnActionCallback<T> onSuccessCallback;

    /**
     * Same as the next constructor with the arguments swapped; if either handler is null, its
     * event is ignored.
     */
    public ApiCallback(TOnActionCallback<T> onSuccessCallback, TApiCallback errorCallback) {
        this.errorCallback = errorCallback;
        this.superCallback = null;
        this.onSuccessCallback = onSuccessCallback;
    }

    public ApiCallback(TApiCallback errorCallback, TOnActionCallback<T> onSuccessCallback) {
        this.errorCallback = errorCallback;
        this.superCallback = null;
        this.onSuccessCallback = onSuccessCallback;
    }

    /**
     * Both actions are reached only through the anonymous superCallback, which calls them without
     * null checks, so each must be non-null when its event fires.
     */
    public ApiCallback(final TOnActionCallback<T> onSuccess, final TOnActionCallback<Throwable> onError) {
        errorCallback = null;
        onSuccessCallback = null;
        superCallback = new TApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.onAction(result);
            }

            @Override
            public void onError(Throwable error) {
                onError.onAction(error);
            }
        };
    }

    public ApiCallback(TApiCallback superCallback) {
        this.errorCallback = null;
        onSuccessCallback = null;
        this.superCallback = superCallback;
    }

    @Override
    public void onSuccess(T result) {
        if (onSuccessCallback != null) {
            onSuccessCallback.onAction(result);
        }
        if (superCallback != null) {
            superCallback.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (superCallback != null) {
            superCallback.onError(error);
        }
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }
}
