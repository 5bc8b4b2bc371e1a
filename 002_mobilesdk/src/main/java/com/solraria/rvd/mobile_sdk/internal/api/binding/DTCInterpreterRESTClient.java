/*
 * Looks up DTC interpretations for a vehicle by checking that the request carries a VIN, then
 * enqueuing a DTCInterpreterApi call and relaying the outcome to the caller's TApiCallback.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;

import retrofit2.Call;

public class DTCInterpreterRESTClient extends AbstractClient implements DTCInterpreterClient {

    private DTCInterpreterApi api;

    DTCInterpreterRESTClient(Context ctx) {
        this(ctx, null);
    }

    DTCInterpreterRESTClient(Context ctx, ApiClient apiClient) {
        // Without an injected ApiClient, one for ServiceType.BINDING is created from ctx.
        if(apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(DTCInterpreterApi.class);
    }

    @Override
    public void dtcLookup(Integer coverageRelease, DtcInterpreterRequest request, final TApiCallback<DtcInterpreterResponse> callback) {
        // A null request, null VIN or empty VIN never reaches the network: the caller gets a
        // NO_VIN_AVAILABLE error at once, on the calling thread, and the method returns.
        if(request == null || request.getVin() == null || request.getVin().isEmpty()) {
            if (callback != null) {
                callback.onError(DTCError.NO_VIN_AVAILABLE.create());
            }
            return;
        }

        Call<DtcInterpreterResponse> call = api.dtcLookup(coverageRelease, request);
        // The call runs asynchronously; the result object or the Throwable is forwarded unchanged,
        // and a null callback simply drops the outcome.
        call.enqueue(new RetrofitCallback<DtcInterpreterResponse>() {
            @Override
            public void onResponse2(DtcInterpreterResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }
}
