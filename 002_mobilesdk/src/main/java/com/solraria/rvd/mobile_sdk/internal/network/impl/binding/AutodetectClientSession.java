/*
 * Binds the generic session to AutodetectClient, using ServiceType.BINDING, the same service type
 * as the DTC interpreter, Ktype and validation sessions. createClient wraps a supplied ApiClient
 * into an AutodetectClient.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class AutodetectClientSession extends AbstractSession<AutodetectClient> {

    /**
     * This is the only constructor, so postStateChange can never be passed to the base class for
     * this session.
     */
    public AutodetectClientSession (Context ctx) {
        super(ctx);
    }

    @Override
    public AutodetectClient createClient (ApiClient client) {
        // Calls createNew, where the other sessions call create.
        return AutodetectClientFactory.createNew(mCtx, client);
    }

    @Override
    public ApiClient createApiClient () {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.BINDING);
    }
}
