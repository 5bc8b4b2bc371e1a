/*
 * Specializes the generic session for ValidationClient. createApiClient builds an ApiClient for
 * ServiceType.BINDING, the service type shared with the other binding sessions. createClient turns
 * a supplied ApiClient into a ValidationClient through ValidationClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.ValidationClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.ValidationClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class ValidationClientSession extends AbstractSession<ValidationClient> {
    public ValidationClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Forwards postStateChange to the base class unchanged; the one-argument form does not pass
     * it.
     */
    public ValidationClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public ValidationClient createClient(ApiClient client) {
        return ValidationClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.BINDING);
    }
}
