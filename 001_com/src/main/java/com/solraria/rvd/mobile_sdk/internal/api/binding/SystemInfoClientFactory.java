/*
 * Static entry points that build a SystemInfoRESTClient, whose constructors are package-private;
 * the second overload lets the caller supply the ApiClient.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class SystemInfoClientFactory {

    public static SystemInfoClient create(@NonNull Context ctx){
        return new SystemInfoRESTClient(ctx);
    }

    public static SystemInfoClient create(@NonNull Context ctx, ApiClient apiClient){
        return new SystemInfoRESTClient(ctx,apiClient);
    }
}
