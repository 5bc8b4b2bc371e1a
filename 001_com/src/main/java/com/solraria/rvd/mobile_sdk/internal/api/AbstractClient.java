/*
 * Holds one ApiClient for subclasses and exposes it through HasApiClient. The field stays null
 * until setApiClient is called, and getApiClient returns whatever was set last.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

/**
 * Base class for clients holding an ApiClient
 */
@SuppressWarnings("unused")
public abstract class AbstractClient implements HasApiClient {

    /**
     * apiClient instance
     */
    protected ApiClient apiClient;

    @Override
    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Set ApiClient
     * @param apiClient ApiClient instance
     */
    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
