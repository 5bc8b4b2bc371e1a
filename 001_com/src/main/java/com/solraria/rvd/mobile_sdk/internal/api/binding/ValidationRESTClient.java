/*
 * Implements ValidationClient over the ValidationApi Retrofit proxy, which the constructor builds
 * once from a supplied ApiClient or a binding-service one from ApiClientFactory. Each method
 * passes its arguments unchanged to the matching endpoint, enqueues the call and forwards success
 * or failure to the caller's callback. When the callback is null, the outcome is dropped.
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
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ValidationResultData;

import org.joda.time.DateTime;

import retrofit2.Call;

public class ValidationRESTClient extends AbstractClient implements ValidationClient {

    private ValidationApi api;

    ValidationRESTClient(Context ctx){
        this(ctx, null);
    }

    /**
     * A null apiClient is replaced by one for ServiceType.BINDING, so the one-argument constructor
     * and injected clients share the same path.
     */
    ValidationRESTClient(Context ctx, ApiClient apiClient){
        if(apiClient==null){
            apiClient= ApiClientFactory.createApiClient(ctx,ServiceType.BINDING);
        }
        this.api = apiClient.createService(ValidationApi.class);
    }

    @Override
    public void getDiagnosticsTestResult(String deviceSerialNumber, DateTime timestampStart, DateTime timestampEnd, final TApiCallback<ValidationResultData> callback){
        // Retrofit leaves out a query parameter whose value is null, so a null timestamp bound is
        // not sent at all.
        Call<ValidationResultData> call = api.getDiagnosticsTestResult(deviceSerialNumber, timestampStart, timestampEnd);
        call.enqueue(new RetrofitCallback<ValidationResultData>(){
            @Override
            public void onResponse2(ValidationResultData obj) {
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

    @Override
    public void putDiagnosticsTestResult(final String bindingReference, final String deviceSerialNumber, DiagnosticsTestResult request, final TApiCallback<Void> callback){
        Call<Void> call = api.putDiagnosticsTestResult(bindingReference, deviceSerialNumber, request);
        call.enqueue(new RetrofitCallback<Void>(){
            @Override
            public void onResponse2(Void obj) {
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
