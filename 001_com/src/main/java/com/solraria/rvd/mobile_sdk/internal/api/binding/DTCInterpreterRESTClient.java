/*
 * Looks up diagnostic trouble codes on the binding service through a Retrofit interface and passes
 * the outcome to a TApiCallback. The DTCInterpreterApi proxy is built once in the constructor and
 * reused by every dtcLookup call. A request without a VIN fails locally without a network call.
 * Other requests are enqueued, so their results arrive asynchronously.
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
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.DTCErrorType;

import retrofit2.Call;

public class DTCInterpreterRESTClient extends AbstractClient implements DTCInterpreterClient {

    private DTCInterpreterApi api;

    DTCInterpreterRESTClient(Context ctx){
        this(ctx, null);
    }

    /**
     * A null apiClient is replaced by a binding-service client from ApiClientFactory; a non-null
     * one is used as given.
     */
    DTCInterpreterRESTClient(Context ctx, ApiClient apiClient){
        if(apiClient==null){
           apiClient= ApiClientFactory.createApiClient(ctx,ServiceType.BINDING);
        }
        this.api = apiClient.createService(DTCInterpreterApi.class);
    }

    @Override
    public void dtcLookup(Integer coverageRelease, DtcInterpreterRequest request, final TApiCallback<DtcInterpreterResponse> callback){

        // A null request, a null VIN or an empty VIN reports NO_VIN_AVAILABLE and returns before
        // anything is sent. With a null callback this case is a silent no-op.
        if(request==null || request.getVin()==null || request.getVin().isEmpty()){
            if(callback!=null){
                callback.onError(new DTCError(DTCErrorType.NO_VIN_AVAILABLE));
            }
            return;
        }

        Call<DtcInterpreterResponse> call = api.dtcLookup(coverageRelease, request);

        call.enqueue(new RetrofitCallback<DtcInterpreterResponse>(){
            @Override
            public void onResponse2(DtcInterpreterResponse obj) {
                if(callback!=null){
                    callback.onSuccess(obj);
                }

            }
            @Override
            public void onFailure2(Throwable t) {
                if(callback!=null){
                    callback.onError(t);
                }
            }
        });
    }

}
