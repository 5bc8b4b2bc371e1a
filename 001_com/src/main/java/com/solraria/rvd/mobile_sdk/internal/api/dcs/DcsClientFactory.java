/*
 * Creates DcsClient instances backed by DcsRESTClient, either building the ApiClient from the
 * context or using one the caller supplies.
 */
package com.solraria.rvd.mobile_sdk.internal.api.dcs;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

/**
 * Factory class of {@link DcsClient}.
 */
public class DcsClientFactory {

    public static DcsClient create(@NonNull Context context) {
        return new DcsRESTClient(context);
    }

    public static DcsClient create(@NonNull Context context, ApiClient apiClient) {
        return new DcsRESTClient(context, apiClient);
    }

}
