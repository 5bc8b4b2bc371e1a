/*
 * Fetches system information from the binding service and relays it to a TApiCallback. The
 * constructor builds the SystemInfoApi proxy once, from a supplied ApiClient or a binding-service
 * one from ApiClientFactory. getSystemInfo enqueues a fresh call on that proxy each time it runs.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;

import retrofit2.Call;

public class SystemInfoRESTClient extends AbstractClient implements SystemInfoClient {

    private SystemInfoApi api;

    SystemInfoRESTClient(Context ctx){
        this(ctx, null);
    }

    SystemInfoRESTClient(Context ctx, ApiClient apiClient){
        // When no ApiClient is passed, one for ServiceType.BINDING is created, so both
        // constructors end with the same kind of proxy.
        if(apiClient==null){
           apiClient= ApiClientFactory.createApiClient(ctx,ServiceType.BINDING);
        }
        this.api = apiClient.createService(SystemInfoApi.class);
    }

    @Override
    public void getSystemInfo(final TApiCallback<SystemInfoResponse> callback){
        Call<SystemInfoResponse> call = api.getSystemInfo();
        call.enqueue(new RetrofitCallback<SystemInfoResponse>(){
            @Override
            public void onResponse2(SystemInfoResponse obj) {

                // A success is logged under the NET tag using the response's toString and then
                // forwarded. With a null callback, neither the logging nor the forwarding happens.
                if(callback!=null){
                    Log.d("NET",obj.toString());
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
