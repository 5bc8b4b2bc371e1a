/*
 * Specializes the generic session for KtypeClient. createApiClient builds an ApiClient for
 * ServiceType.BINDING from the base-class context, and createClient wraps a supplied ApiClient
 * into a KtypeClient through KtypeClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.KtypeClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.KtypeClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class KtypeClientSession extends AbstractSession<KtypeClient> {

    public KtypeClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Hands postStateChange to the base class; nothing here reads the flag.
     */
    public KtypeClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public KtypeClient createClient(ApiClient client) {
        return KtypeClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.BINDING);
    }
}
