package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.errors.NetworkError;

/**
 * These are the callbacks for NETWORK events.
 */
public interface OnNetworkEvents {

    /**
     * Called when network is available.
     */
    default void onNetworkAvailable() {
    }

    /**
     * Called when network is unavailable.
     */
    default void onNetworkUnavailable() {
    }

    /**
     * Called when there is no Internet connection. User needs to establish Internet
     * connection to proceed.
     */
    default void onInternetConnectionRequired() {
    }

    /**
     * Called when connection to Internet could not be established.
     *
     * @param error Error describing reason of this exception.
     */
    default void onInternetConnectionProblem(final NetworkError error) {
    }

    /**
     * Called when connection to RvdBackend could not be established.
     *
     * @param error Error describing reason of this exception.
     */
    default void onRvdBackendConnectionProblem(final NetworkError error) {
    }
}
