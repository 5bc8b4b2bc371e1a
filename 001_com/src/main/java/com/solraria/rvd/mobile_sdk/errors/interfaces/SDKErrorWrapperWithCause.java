/*
 * Contract that takes a Throwable cause and an SDKException and returns them wrapped as T.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

public interface SDKErrorWrapperWithCause<T> {
    T addCauseAndWrapSDKError(Throwable cause, SDKException sdkError);
}
