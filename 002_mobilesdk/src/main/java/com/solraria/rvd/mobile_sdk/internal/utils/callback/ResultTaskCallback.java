/*
 * Forwards success results to a TOnActionCallback and errors to ResultTask.onError. Neither
 * handler is null-checked, so a null one throws NullPointerException when its event arrives.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;

@Deprecated
public class ResultTaskCallback<T> implements TApiCallback<T> {
    private final ResultTask errorCallback;
    private final TOnActionCallback<T> onSuccessCallback;

    public ResultTaskCallback(ResultTask errorCallback, TOnActionCallback<T> onSuccessCallback) {
        this.errorCallback = errorCallback;
        this.onSuccessCallback = onSuccessCallback;
    }

    @Override
    public void onSuccess(T result) {
        onSuccessCallback.onAction(result);
    }

    @Override
    public void onError(Throwable error) {
        errorCallback.onError(error);
    }
}
