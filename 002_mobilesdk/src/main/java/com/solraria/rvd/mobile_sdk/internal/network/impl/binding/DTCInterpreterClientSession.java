/*
 * Specializes the generic session for DTCInterpreterClient. It shares ServiceType.BINDING with the
 * autodetect, Ktype and validation sessions, so createApiClient yields an ApiClient for that same
 * service type. createClient wraps a supplied ApiClient into a DTCInterpreterClient through
 * DTCInterpreterClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.DTCInterpreterClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.DTCInterpreterClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class DTCInterpreterClientSession extends AbstractSession<DTCInterpreterClient> {

    public DTCInterpreterClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Passes postStateChange to the base class unchanged; this class never inspects it.
     */
    public DTCInterpreterClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public DTCInterpreterClient createClient(ApiClient client) {
        return DTCInterpreterClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.BINDING);
    }
}
