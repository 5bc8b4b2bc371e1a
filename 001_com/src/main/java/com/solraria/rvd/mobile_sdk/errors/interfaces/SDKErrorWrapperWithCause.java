package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKError;

/**
 * Wraps an SDKError into T and attaches the given Throwable as its cause.
 */
public interface SDKErrorWrapperWithCause<T> {
    T addCauseAndWrapSDKError(Throwable cause, SDKError sdkError);
}
