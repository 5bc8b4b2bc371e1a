package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.TApiCallback;

/**
 * Joins two callbacks into one; each chainer instance may build only one chain.
 */
public interface TApiCallbackChainer {

    /**
     * This method chains two {@link TApiCallback}'s and return the result of chain. Both callbacks
     * are called on every method ( onError(), onSuccess()).
     *
     * @param before callback to be invoked first
     * @param after  callback to be invoked second
     * @return the result of the chain
     */
    TApiCallback chainEverytime(final TApiCallback before, final TApiCallback after);

    /**
     * This method chains two {@link TApiCallback}'s and return the result of chain. The first callback
     * is called every time, the second one only once: only the first of the methods onError() or onSuccess()
     * is forwarded to it.
     *
     * @param before      callback to be invoked every time
     * @param calledOnce  callback to be called once on error or success may be null
     * @return resulting callback
     */
    TApiCallback chainOnce(final TApiCallback before, final TApiCallback calledOnce);
}
