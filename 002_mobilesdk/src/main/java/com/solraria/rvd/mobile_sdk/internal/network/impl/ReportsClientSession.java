/*
 * Specializes the generic session for ReportsClient. createApiClient builds an ApiClient for
 * ServiceType.REPORTS from the base-class context. createClient turns a supplied ApiClient into a
 * ReportsClient through ReportsClientFactory.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.reports.ReportsClient;
import com.solraria.rvd.mobile_sdk.internal.api.reports.ReportsClientFactory;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;

public class ReportsClientSession extends AbstractSession<ReportsClient> {
    public ReportsClientSession(Context ctx) {
        super(ctx);
    }

    /**
     * Forwards postStateChange to the base class; the flag is not used anywhere in this class.
     */
    public ReportsClientSession(Context ctx, boolean postStateChange) {
        super(ctx, postStateChange);
    }

    @Override
    public ReportsClient createClient(ApiClient client) {
        return ReportsClientFactory.create(mCtx, client);
    }

    @Override
    public ApiClient createApiClient() {
        return ApiClientFactory.createApiClient(mCtx, ServiceType.REPORTS);
    }
}
