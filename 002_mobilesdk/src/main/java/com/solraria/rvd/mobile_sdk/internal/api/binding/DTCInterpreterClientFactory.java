/*
 * Builds DTCInterpreterRESTClient instances; the one-argument form passes a null ApiClient, so the
 * client creates its own binding-service ApiClient from the context.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class DTCInterpreterClientFactory {

    public static DTCInterpreterClient create(@NonNull Context ctx) {
        return new DTCInterpreterRESTClient(ctx);
    }
    public static DTCInterpreterClient create(@NonNull Context ctx, ApiClient apiClient) { return new DTCInterpreterRESTClient(ctx, apiClient); }
}
