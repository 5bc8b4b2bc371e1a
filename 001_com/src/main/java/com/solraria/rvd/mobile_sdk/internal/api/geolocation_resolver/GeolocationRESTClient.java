/*
 * Resolves a country code for a binding reference and a latitude/longitude pair through a Retrofit
 * service. The constructor uses the ApiClient passed in, or one from the factory for
 * GEOLOCATION_RESOLVER, and creates the proxy only when a client exists. If no client exists, api
 * stays null, and getCountryCode reports an error through the callback instead of sending
 * anything.
 */
package com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BackEndException;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;

import retrofit2.Call;

public class GeolocationRESTClient extends AbstractClient implements GeolocationResolverClient {
	private GeolocationResolverApi api;

	GeolocationRESTClient(Context ctx) {
		this(ctx, null);
	}

	GeolocationRESTClient(Context ctx, ApiClient apiClient) {
		if (apiClient==null) apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.GEOLOCATION_RESOLVER);
		// The factory result may be null. In that case neither setApiClient nor the proxy is set,
		// and the guard in getCountryCode takes over.
		if (apiClient!=null) {
            setApiClient(apiClient);
            api = apiClient.createService(GeolocationResolverApi.class);
        }
	}

	@Override
	public void getCountryCode(String bindingReference, Double latitude, Double longitude, TApiCallback<String> callback) {
		// With no proxy, the caller gets BackEndException(-1, "No client defined") at once, on the
		// calling thread, instead of a later network callback.
		if(api==null){
            if(callback!=null) callback.onError(new BackEndException(-1, "No client defined"));
            return;
        }
		Call<String> call = api.getCountryCode( bindingReference, latitude, longitude);
		call.enqueue(new RetrofitCallback<String>() {
			// The response body is handed over as a String; any parsing of the country code is
			// left to the caller.
			@Override public void onResponse2(String obj) { if(callback!=null) callback.onSuccess(obj); }
			@Override public void onFailure2(Throwable th) { if(callback!=null) callback.onError(th); }
		});
	}
}
