/*
 * Contract that takes a Throwable cause and returns an SDKException subtype T.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

public interface SDKExceptionFactoryWithCause<T extends SDKException> {
    T addCauseAndGetSDKException(Throwable cause);
}
