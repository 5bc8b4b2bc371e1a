/*
 * Creates DeviceClient instances. The second overload lets a caller supply a prepared ApiClient,
 * and passing null there falls back to a default master-data client.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

public class DeviceClientFactory {

    @NonNull
    public static DeviceClient create(@NonNull Context ctx) {
        return new DeviceRESTClient(ctx);
    }

    public static DeviceClient create(@NonNull Context ctx, ApiClient api_client) {
        return new DeviceRESTClient(ctx, api_client);
    }

}
