package com.solraria.rvd.mobile_sdk.internal.api;

/**
 * A common interface so that other classes can own an ApiClient
 */
@SuppressWarnings("unused")
public interface HasApiClient {

    /**
     * Returns API client instance currently used.
     * @return API client instance.
     */
    ApiClient getApiClient();
}
