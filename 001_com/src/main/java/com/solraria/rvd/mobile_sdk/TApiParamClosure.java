/*
 * Receives a value of type T through onAction and returns nothing.
 */
package com.solraria.rvd.mobile_sdk;

public interface TApiParamClosure<T> {
    void onAction(T param);
}
