/*
 * Implements the DCS client with a Retrofit DcsApi service built from an injected ApiClient, or
 * from one created for the DCS service type, and registered with the base class. Its put enqueues
 * the upload asynchronously and forwards success or failure to the caller's callback when one is
 * given.
 */
package com.solraria.rvd.mobile_sdk.internal.api.dcs;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;

import retrofit2.Call;

/**
 * Client implementation for the DCS API over REST.
 */
public class DcsRESTClient extends AbstractClient implements DcsClient {

    private DcsApi api;

    DcsRESTClient(Context context) {
        this(context, null);
    }

    DcsRESTClient(Context context, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(context, ServiceType.DCS);
        }

        setApiClient(apiClient);

        this.api = apiClient.createService(DcsApi.class);
    }

    @Override
    public void put(String oem, String application, String dataTelegramJson, final TApiCallback<Void> callback) {
        // Passing null for the Authorization header and msgid makes Retrofit leave both out of the
        // request; the JSON string is sent as given.
        Call<Void> call = this.api.put(null, oem, application, dataTelegramJson, null);

        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void body) {
                if (callback != null) {
                    callback.onSuccess(body);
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
