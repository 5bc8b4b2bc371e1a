/*
 * Resolves a binding reference plus latitude and longitude to a country code string. It enqueues a
 * Retrofit GET and hands the result to a TApiCallback. The constructor creates the
 * GeolocationResolverApi proxy once, from a supplied ApiClient or one built for
 * ServiceType.GEOLOCATION_RESOLVER, and every request reuses it.
 */
package com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;

import retrofit2.Call;

public class GeolocationRESTClient extends AbstractClient implements GeolocationResolverClient {

    private GeolocationResolverApi api;

    GeolocationRESTClient(final Context ctx) {
        this(ctx, null);
    }

    GeolocationRESTClient(final Context ctx, ApiClient apiClient) {
        if(apiClient == null)
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.GEOLOCATION_RESOLVER);

        this.api = apiClient.createService(GeolocationResolverApi.class);
    }

    /**
     * Gets the country code for given geo coordinates.
     */
    public void getCountryCode(String bindingReference, Double latitude, Double longitude,  final TApiCallback<String> callback) {
        // The coordinates are boxed Doubles, and Retrofit omits a query parameter whose value is
        // null. A null coordinate therefore disappears from the URL instead of failing here.
        Call<String> call = api.getCountryCode(bindingReference, latitude, longitude);

        call.enqueue(new RetrofitCallback<String>() {
            @Override
            public void onResponse2(String obj) {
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
