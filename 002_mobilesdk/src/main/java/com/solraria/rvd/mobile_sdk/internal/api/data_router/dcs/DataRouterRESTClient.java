/*
 * Sends vehicle data to the data router asynchronously. The constructor builds a Retrofit
 * DataRouterApi proxy from an ApiClient once, and every sendVehicleData call reuses that proxy to
 * enqueue a POST. The outcome of each POST is passed on to the caller's TApiCallback.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleData;

import retrofit2.Call;

public class DataRouterRESTClient extends AbstractClient implements DataRouterClient {
    private DataRouterApi api;

    DataRouterRESTClient(final Context ctx) {
        this(ctx, null);
    }

    DataRouterRESTClient(final Context ctx, ApiClient client) {
        // A null client is replaced by one from ApiClientFactory for ServiceType.DATA_ROUTER. A
        // non-null client is used as given, so a caller can supply its own.
        if(client == null)
            client = ApiClientFactory.createApiClient(ctx, ServiceType.DATA_ROUTER);

        this.api = client.createService(DataRouterApi.class);
    }

    public void sendVehicleData(VehicleData data, String serialNumber, final TApiCallback<Void> callback) {
        Call<Void> call = api.sendVehicleData(data, serialNumber);

        // enqueue returns at once, and the outcome arrives later through the two hooks below.
        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void obj) {
                // A null callback is allowed, and the result, a Void, is then discarded.
                if(callback != null)
                    callback.onSuccess(obj);
            }

            @Override
            public void onFailure2(Throwable t) {
                if(callback != null)
                    callback.onError(t);
            }
        });
    }
}
