/*
 * Binds the generic session to DeviceClient by supplying its two factory hooks. createApiClient
 * targets ServiceType.MASTER_DATA using the context kept by the base class, and createClient turns
 * a given ApiClient into a DeviceClient through DeviceClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class DeviceClientSession extends AbstractSession<DeviceClient> {
    public DeviceClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Same as the one-argument form, but it also hands postStateChange to the base class; nothing
     * in this class reads the flag.
     */
    public DeviceClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public DeviceClient createClient(ApiClient client) {
        return DeviceClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.MASTER_DATA);
    }
}
