/*
 * Implements ReportsClient over Retrofit. The constructor obtains an ApiClient and builds a
 * ReportsApi proxy from it; bindingReference then enqueues the request and relays the outcome to
 * the caller's callback.
 */
package com.solraria.rvd.mobile_sdk.internal.api.reports;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.reports.model.BindingReference;

import retrofit2.Call;

public class ReportsRESTClient extends AbstractClient implements ReportsClient {
    private ReportsApi api;

    ReportsRESTClient(Context ctx){
        this(ctx, null);
    }

    ReportsRESTClient(Context ctx, ApiClient apiClient) {
        // A null apiClient, which the one-argument constructor always passes, falls back to a
        // reports-service client from ApiClientFactory.
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.REPORTS);
        }
        api = apiClient.createService(ReportsApi.class);
    }

    @Override
    public void bindingReference(String deviceID, TApiCallback<BindingReference> apiCallback) {
        Call<BindingReference> call = api.bindingReference(deviceID);
        // enqueue runs the request asynchronously, so this method returns before either callback
        // fires; a null apiCallback means the result or error is dropped.
        call.enqueue(new RetrofitCallback<BindingReference>() {
            @Override
            public void onResponse2(BindingReference obj) {
                if (apiCallback != null) apiCallback.onSuccess(obj);
            }

            @Override
            public void onFailure2(Throwable t) {
                if (apiCallback != null) apiCallback.onError(t);
            }
        });
    }
}
