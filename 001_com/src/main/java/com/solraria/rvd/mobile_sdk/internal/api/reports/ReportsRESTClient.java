/*
 * Sends report requests to the backend through a Retrofit service interface and passes each
 * asynchronous outcome to an SDK callback. The constructor builds or accepts the API client,
 * registers it with the base class, then derives the service proxy from it, so every
 * bindingReference call on this instance uses that one proxy.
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

    /**
     * Passes no client, so the factory builds one for the reports service.
     */
    ReportsRESTClient(Context ctx) {
        this(ctx, null);
    }

    ReportsRESTClient(Context ctx, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.REPORTS);
        }
        setApiClient(apiClient);
        api = apiClient.createService(ReportsApi.class);
    }

    @Override
    public void bindingReference(String deviceId, final TApiCallback<BindingReference> callback) {
        // The request is queued, not run here; the method returns at once and the result arrives
        // later through the anonymous handler.
        Call<BindingReference> call = api.bindingReference(deviceId);
        call.enqueue(new RetrofitCallback<BindingReference>() {
            @Override
            public void onResponse2(BindingReference obj) {
                // A null callback is allowed; the result or error is then dropped without notice.
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable th) {
                if (callback != null) {
                    callback.onError(th);
                }
            }
        });
    }
}
