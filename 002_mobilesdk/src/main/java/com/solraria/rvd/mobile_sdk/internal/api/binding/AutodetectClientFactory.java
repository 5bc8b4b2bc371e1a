package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Sole entry point that picks the autodetect implementation. It always returns the query-parameter
 * based AutodetectNewRESTClient, never a client for the deprecated path-based AutodetectApi. A
 * null apiClient makes that client build its own BINDING service client.
 */
public class AutodetectClientFactory {

    /**
     * Create a new autodetect client
     *
     * @param ctx the android-context
     * @param apiClient The ApiClient used as Implementation
     * @return the new client
     */
    public static AutodetectClient createNew(@NonNull Context ctx, ApiClient apiClient) { return new AutodetectNewRESTClient(ctx, apiClient); }
}
