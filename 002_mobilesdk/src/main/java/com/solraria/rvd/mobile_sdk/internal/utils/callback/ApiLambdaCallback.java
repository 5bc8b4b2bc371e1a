/*
 * Fans one TApiCallback event out to up to five targets, fixed at construction; any may be null
 * and is then skipped. Instances come from onError(...).onSuccess(...),
 * onSuccess(...).onError(...), call(...) around an existing callback, or doNothing(). Success
 * reaches the success lambda, then the wrapped callback. Errors reach the wrapped callback, the
 * error TApiCallback, the error lambda and the ResultTask, in that order.
 */
package com.solraria.rvd.mobile_sdk.internal.utils.callback;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;

public class ApiLambdaCallback<T> implements TApiCallback<T> {
    private final TApiCallback superCallback;
    private final TApiCallback errorCallback;
    private final ResultTask errorCallbackResultTask;
    private final TOnSuccessCallback<T> onSuccessCallback;
    private final TOnErrorCallback onErrorCallback;

    private ApiLambdaCallback(TApiCallback superCallback,
                              TOnSuccessCallback<T> onSuccessCallback,
                              TOnErrorCallback onErrorCallback,
                              TApiCallback errorCallback,
                              ResultTask errorCallbackResultTask) {
        this.errorCallback = errorCallback;
        this.superCallback = superCallback;
        this.onSuccessCallback = onSuccessCallback;
        this.onErrorCallback = onErrorCallback;
        this.errorCallbackResultTask = errorCallbackResultTask;
    }

    private ApiLambdaCallback(TApiCallback superCallback) {
        this(superCallback, null, null, null, null);
    }

    public static BuilderWithError onError(TApiCallback errorCallback) {
        return new BuilderWithError(errorCallback);
    }

    public static BuilderWithError onError(TOnErrorCallback errorCallback) {
        return new BuilderWithError(errorCallback);
    }

    public static <T> BuilderWithSuccess<T> onSuccess(TOnSuccessCallback<T> onSuccessCallback) {
        return new BuilderWithSuccess<>(onSuccessCallback);
    }

    /**
     * Returns the raw type, so it can be assigned to a callback of any result type through an
     * unchecked conversion.
     */
    public static ApiLambdaCallback call(TApiCallback superCallback) {
        return new ApiLambdaCallback(superCallback);
    }

    /**
     * Every target is null, so both success and error events are dropped.
     */
    public static ApiLambdaCallback doNothing() {
        return call(null);
    }

    @Override
    public void onSuccess(T result) {
        if (onSuccessCallback != null) {
            onSuccessCallback.onSuccess(result);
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
        if (onErrorCallback != null) {
            onErrorCallback.onError(error);
        }
        if (errorCallbackResultTask != null) {
            errorCallbackResultTask.onError(error);
        }
    }

    public static class BuilderWithError {
        private final TApiCallback errorCallback;
        private final TOnErrorCallback onErrorCallback;

        public BuilderWithError(TApiCallback errorCallback) {
            this.errorCallback = errorCallback;
            this.onErrorCallback = null;
        }

        public BuilderWithError(TOnErrorCallback onErrorCallback) {
            this.onErrorCallback = onErrorCallback;
            this.errorCallback = null;
        }

        public <T> ApiLambdaCallback<T> onSuccess(TOnSuccessCallback<T> onSuccessCallback) {
            // Only one of the two error fields is set, depending on which builder constructor ran;
            // the wrapped-callback and ResultTask slots stay null.
            return new ApiLambdaCallback<>(null, onSuccessCallback, onErrorCallback, errorCallback, null);
        }
    }

    public static class BuilderWithSuccess<T> {
        private final TOnSuccessCallback<T> onSuccessCallback;

        public BuilderWithSuccess(TOnSuccessCallback<T> onSuccessCallback) {
            this.onSuccessCallback = onSuccessCallback;
        }

        public ApiLambdaCallback<T> onError(TOnErrorCallback onErrorCallback) {
            return new ApiLambdaCallback<>(null, onSuccessCallback, onErrorCallback, null, null);
        }

        /**
         * Sends errors to the ResultTask slot instead of the error lambda.
         */
        public ApiLambdaCallback<T> onError(ResultTask onErrorCallback) {
            return new ApiLambdaCallback<>(null, onSuccessCallback, null, null, onErrorCallback);
        }
    }
}
