package com.solraria.rvd.mobile_sdk;

/**
 * Api result callback interface which returns complete result to caller
 * @param <T> result type
 */
public interface TApiCallback<T> {
    /**
     * Action success callback method, is called when action finishes successfully
     * @param result May be null (if method returns nothing)
     */
    void onSuccess(T result);

    /**
     * Action error callback method, is called whatever|whenever error occurred during action execution
     *
     * @param throwable If is instance of SDKError, see its 'errorType' for detailed info
     * about error reason
     */
    void onError(Throwable throwable);
}
