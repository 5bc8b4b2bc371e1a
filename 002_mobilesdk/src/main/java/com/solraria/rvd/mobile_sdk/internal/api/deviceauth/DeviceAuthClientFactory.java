package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Creates a device auth client.
 */
public class DeviceAuthClientFactory {

    /**
     * Creates a DeviceAuthClient.
     *
     * @param ctx the application context.
     * @return a DeviceAuthClient.
     */
    public static IDeviceAuthClient create(@NonNull Context ctx) {
        return new DeviceAuthRESTClient(ctx);
    }

    /**
     * Creates a DeviceAuthClient.
     *
     * @param ctx       the application context.
     * @param apiClient an ApiClient.
     * @return a DeviceAuthClient.
     */
    public static IDeviceAuthClient create(@NonNull Context ctx, ApiClient apiClient) {
        return new DeviceAuthRESTClient(ctx, apiClient);
    }
}
