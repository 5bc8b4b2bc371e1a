/*
 * Contract for turning an SDKException into a value of type T.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

public interface SDKErrorWrapper<T> {
    T wrapSDKError(SDKException cause);
}
