/*
 * Static entry points that build a ReportsRESTClient. The one-argument form lets the client create
 * its own reports ApiClient, and the two-argument form injects one.
 */
package com.solraria.rvd.mobile_sdk.internal.api.reports;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class ReportsClientFactory {
    public static ReportsClient create(@NonNull Context ctx) {
        return new ReportsRESTClient(ctx);
    }

    public static ReportsClient create(@NonNull Context ctx, ApiClient apiClient){
        return new ReportsRESTClient(ctx, apiClient);
    }
}
