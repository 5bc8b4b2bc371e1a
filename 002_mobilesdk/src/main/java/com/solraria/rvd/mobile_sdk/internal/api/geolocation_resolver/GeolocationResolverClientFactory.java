package com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Creates a geolocation client.
 */
public class GeolocationResolverClientFactory {


    /**
     * Creates a GeolocationResolverClient.
     *
     * @param ctx the application context.
     * @return a GeolocationResolverClient.
     */
    public static GeolocationRESTClient create(@NonNull Context ctx) {
        // Returns the concrete REST type, which still implements GeolocationResolverClient.
        return new GeolocationRESTClient(ctx);
    }

    /**
     * Creates a GeolocationResolverClient.
     *
     * @param ctx       the application context.
     * @param apiClient an ApiClient.
     * @return a GeolocationResolverClient.
     */
    public static GeolocationRESTClient create(@NonNull Context ctx, ApiClient apiClient) {
        // Passing a null apiClient makes the client build its own for the geolocation resolver
        // service.
        return new GeolocationRESTClient(ctx, apiClient);
    }
}
