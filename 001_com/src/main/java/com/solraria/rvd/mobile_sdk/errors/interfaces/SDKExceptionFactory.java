/*
 * Contract for producing an exception value of type T without arguments.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

public interface SDKExceptionFactory<T> {
    T getSDKException();
}
