/*
 * Builds DataRouterClient instances, and both overloads return a DataRouterRESTClient. Passing a
 * null ApiClient to the second acts like the first, because the constructor then creates its own
 * client.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class DataRouterClientFactory {
    public static DataRouterClient create(@NonNull Context ctx) {
        return new DataRouterRESTClient(ctx);
    }

    public static DataRouterClient create(@NonNull Context ctx, ApiClient client) {
        return new DataRouterRESTClient(ctx, client);
    }
}
