/*
 * Sends diagnostics test results to the binding service through a Retrofit service proxy built
 * from ValidationApi. The constructors resolve an ApiClient and create the proxy once.
 * putDiagnosticsTestResult then builds a call, enqueues it and passes the outcome to the caller's
 * callback.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;

import retrofit2.Call;

/** Implementation of {@link ValidationClient} based on REST */
public class ValidationRESTClient extends AbstractClient implements ValidationClient {

    private ValidationApi api;

	ValidationRESTClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * A null apiClient falls back to a client that ApiClientFactory creates for
     * ServiceType.BINDING, so the one-argument constructor always takes this path.
     */
    ValidationRESTClient(Context ctx, ApiClient apiClient) {
        if (null == apiClient)
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        api = apiClient.createService(ValidationApi.class);
    }

    public void putDiagnosticsTestResult(String bindingReference, String deviceSerialNumber, DiagnosticsTestResult request, final TApiCallback<Void> callback) {
        Call<Void> call = api.putDiagnosticsTestResult(bindingReference, deviceSerialNumber, request);
        // enqueue returns at once, and the outcome arrives later through one of the two
        // RetrofitCallback hooks below.
        call.enqueue(new RetrofitCallback<Void>() {

            public void onResponse2(Void result) {
                // The callback may be null, in which case the outcome is dropped.
                if (callback != null) callback.onSuccess(result);
            }

            public void onFailure2(Throwable throwable) {
                if (callback != null) callback.onError(throwable);
            }
        });
    }
}
