package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

/**
 * These are the callbacks for AUTHENTICATION events.
 */
public interface OnAuthenticationEvents {

    /**
     * Called when authentication completed successfully.
     */
    default void onAuthenticationSuccess() {
    }

    /**
     * Called when authentication failed.
     *
     * @param error - Error describing reason of failed authentication.
     */
    default void onAuthenticationError(SDKException error) {
    }
}
