/*
 * Implements the Data Router client on Retrofit by building a DataRouterApi service from an
 * ApiClient and wrapping each call in a RetrofitCallback. Every public method creates a call and
 * enqueues it so it runs asynchronously, then forwards the outcome to the caller's TApiCallback.
 * The ApiClient is either injected or created for the DATA_ROUTER service type. It is registered
 * with the base class before the service is built from it.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.SystemInfo;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegram;
import com.google.gson.Gson;

import retrofit2.Call;

/**
 * Client implementation for Data Router API over REST.
 */
public class DataRouterRESTClient extends AbstractClient implements DataRouterClient {

    /**
     * Retrofit-generated service, set once in the constructor and used by every request method.
     */
    private DataRouterApi api;

    DataRouterRESTClient(Context context) {
        this(context, null);
    }

    DataRouterRESTClient(Context context, ApiClient apiClient) {
        // A null ApiClient falls back to one created from the context for the DATA_ROUTER service
        // type.
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(context, ServiceType.DATA_ROUTER);
        }

        setApiClient(apiClient);

        this.api = apiClient.createService(DataRouterApi.class);
    }

    @Override
    public void put(DataTelegram dataTelegram, final TApiCallback<Void> callback) {
        Gson gson = new Gson();
        // The telegram is serialized to a JSON string with a fresh Gson instance and passed as a
        // String body, unlike sendVehicleData, which hands the object itself to Retrofit.
        Call<Void> call = this.api.put(gson.toJson(dataTelegram));
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void body) {
                // A null callback is allowed and the result is then dropped; the same null check
                // guards every success and failure hook in this class.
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

    @Override
    public void sendVehicleData(VehicleData vehicleData, String serialnumber, final TApiCallback<Void> callback) {
        Call<Void> call = this.api.sendVehicleData(vehicleData, serialnumber);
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

    @Override
    public void getSystemInfo(final TApiCallback<SystemInfo> callback) {
        // SystemInfo is decoded from the response by the service's converter and handed to the
        // callback as it is.
        Call<SystemInfo> call = this.api.getSystemInfo();
        call.enqueue(new RetrofitCallback<SystemInfo>() {
            @Override
            public void onResponse2(SystemInfo body) {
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
