package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Both overloads build a ValidationRESTClient. The one-argument form relies on that client to
 * supply its own service client instead of an injected one.
 */
public class ValidationClientFactory {

    /**
     * Create a new validation client
     *
     * @param ctx the android-context
     * @return the new client
     */
    public static ValidationClient create(@NonNull Context ctx) {
        return new ValidationRESTClient(ctx);
    }

    /**
     * Create a new validation client
     *
     * @param ctx the android-context
     * @param apiClient the ApiClient
     * @return the new client
     */
    public static ValidationClient create(@NonNull Context ctx, ApiClient apiClient) {
        return new ValidationRESTClient(ctx, apiClient);
    }
}
