package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Both overloads return a KtypeRESTClient. Passing no ApiClient, or null, makes it create its own
 * BINDING service client.
 */
public class KtypeClientFactory {

    /**
     * Create a new ktype client
     *
     * @param ctx the android-context
     * @return the new client
     */
    public static KtypeClient create(@NonNull Context ctx) {
        return new KtypeRESTClient(ctx);
    }

    /**
     * Create a new ktype client
     *
     * @param ctx the android-context
     * @param apiClient the ApiClient
     * @return the new client
     */
    public static KtypeClient create(@NonNull Context ctx, ApiClient apiClient) { return new KtypeRESTClient(ctx, apiClient); }
}
