/*
 * Returns a new chainer per call, because each instance can build only one chain.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

public class TApiCallbackChainerFactory {

    public static TApiCallbackChainer getInstance() {
        return new TApiCallbackChainerImpl();
    }
}
