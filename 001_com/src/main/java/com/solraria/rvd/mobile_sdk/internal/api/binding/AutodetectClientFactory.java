/*
 * Static factory that picks one of three AutodetectClient implementations: createOld builds
 * AutodetectOldRESTClient, createNew builds AutodetectNewRESTClient, and the deprecated create
 * builds AutodetectRESTClient. Each one-argument form works like passing a null apiClient to the
 * two-argument form, so the client builds its own binding ApiClient.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class AutodetectClientFactory {

    public static AutodetectClient createOld(@NonNull Context ctx) {
        return new AutodetectOldRESTClient(ctx);
    }

    public static AutodetectClient createOld(@NonNull Context ctx, ApiClient apiClient) {
        return new AutodetectOldRESTClient(ctx, apiClient);
    }

    @Deprecated
    public static AutodetectClient create(@NonNull Context ctx) {
        return new AutodetectRESTClient(ctx);
    }

    @Deprecated
    public static AutodetectClient create(@NonNull Context ctx, ApiClient apiClient) {
        return new AutodetectRESTClient(ctx, apiClient);
    }

    public static AutodetectClient createNew(@NonNull Context ctx) {
        return new AutodetectNewRESTClient(ctx);
    }

    public static AutodetectClient createNew(@NonNull Context ctx, ApiClient apiClient) {
        return new AutodetectNewRESTClient(ctx, apiClient);
    }
}
