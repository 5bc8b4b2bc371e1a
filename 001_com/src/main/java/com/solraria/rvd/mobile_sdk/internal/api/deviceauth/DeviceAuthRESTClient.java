/*
 * Sends device-authentication requests over Retrofit. The constructor builds the service proxy
 * once, from the ApiClient passed in or, when that is null, from one the factory makes for the
 * DEVICE_AUTH service. Each request method enqueues an asynchronous call and forwards the parsed
 * body or the failure to the caller's TApiCallback. Nothing here requires getChallenge to run
 * before getToken; any such order is left to callers.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;

import retrofit2.Call;

public class DeviceAuthRESTClient extends AbstractClient implements IDeviceAuthClient {
	private DeviceAuthApi api;

	DeviceAuthRESTClient(Context ctx) {
		this(ctx, null);
	}

	/**
	 * A null apiClient falls back to the factory, so the one-argument constructor and callers
	 * without their own client share this path. The result is used directly, with no null check.
	 */
	DeviceAuthRESTClient(Context ctx, ApiClient apiClient) {
		if (apiClient==null) apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.DEVICE_AUTH);
		api = apiClient.createService(DeviceAuthApi.class);
	}

	@Override
	public void getChallenge(String deviceId, TApiCallback<ChallengeResponse> callback) {
		Call<ChallengeResponse> call = api.getChallenge( deviceId);
		// enqueue returns at once and the callback runs later. A null callback is allowed; the
		// response or error is then simply dropped.
		call.enqueue(new RetrofitCallback<ChallengeResponse>() {
			@Override public void onResponse2(ChallengeResponse obj) { if(callback!=null) callback.onSuccess(obj); }
			@Override public void onFailure2(Throwable th) { if(callback!=null) callback.onError(th); }
		});
	}

	@Override
	public void getToken(String deviceId, String signedNonce, TApiCallback<TokenResponse> callback) {
		// The signed nonce goes to the API unchanged; no signing or encoding is done here.
		Call<TokenResponse> call = api.getToken( deviceId, signedNonce);
		call.enqueue(new RetrofitCallback<TokenResponse>() {
			@Override public void onResponse2(TokenResponse obj) { if(callback!=null) callback.onSuccess(obj); }
			@Override public void onFailure2(Throwable th) { if(callback!=null) callback.onError(th); }
		});
	}
}
