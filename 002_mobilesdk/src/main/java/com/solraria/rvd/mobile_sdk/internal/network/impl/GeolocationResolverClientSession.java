/*
 * Specializes the generic session for GeolocationResolverClient. createApiClient builds an
 * ApiClient for ServiceType.GEOLOCATION_RESOLVER from the base-class context. createClient needs
 * an ApiClient as input and returns the GeolocationResolverClient produced from it by
 * GeolocationResolverClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver.GeolocationResolverClient;
import com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver.GeolocationResolverClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class GeolocationResolverClientSession extends AbstractSession<GeolocationResolverClient> {
    public GeolocationResolverClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Passes postStateChange straight to the base class; no logic here depends on its value.
     */
    public GeolocationResolverClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public GeolocationResolverClient createClient(ApiClient client) {
        return GeolocationResolverClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.GEOLOCATION_RESOLVER);
    }
}
