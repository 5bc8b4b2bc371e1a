/*
 * Specializes the generic session for DataRouterClient by supplying its two factory hooks.
 * createApiClient builds an ApiClient for ServiceType.DATA_ROUTER from the context held in the
 * base class. createClient then wraps a supplied ApiClient into a DataRouterClient.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs.DataRouterClient;
import com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs.DataRouterClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class DataRouterClientSession extends AbstractSession<DataRouterClient> {
    public DataRouterClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Forwards postStateChange to the base class unchanged; this class never reads the flag
     * itself, and the one-argument form does not pass it at all.
     */
    public DataRouterClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public DataRouterClient createClient(ApiClient client) {
        return DataRouterClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.DATA_ROUTER);
    }
}
