package com.solraria.rvd.mobile_sdk;

/**
 * Api result callback interface which returns complete result to caller
 * @param <T> Complete result data
 * @param <E> Additional data that is not part of complete result
 */
public interface T2ApiCallback<T, E> {
    /**
     * Action success callback method, is called when action finishes successfully
     * @param result complete result
     * @param extra additional data
     */
    void onSuccess(T result, E extra);

    /**
     * Action error callback method, is called whatever|whenever error occurred during action execution
     *
     * @param throwable If is instance of SDKError, see its 'errorType' for detailed info
     * about error reason
     */
    void onError(Throwable throwable);
}
