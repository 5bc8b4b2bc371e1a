/*
 * Performs the device authentication requests over REST in two styles that share one DeviceAuthApi
 * proxy, created once in the constructor. The asynchronous methods enqueue the Retrofit call and
 * report through a TApiCallback. The blocking overloads hand the same kind of call to
 * RetrofitCall.execute and return its result or throw SDKException.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCall;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;

import retrofit2.Call;

public class DeviceAuthRESTClient extends AbstractClient implements IDeviceAuthClient {

    private final DeviceAuthApi api;

    DeviceAuthRESTClient(final Context ctx) {
        this(ctx, null);
    }

    DeviceAuthRESTClient(final Context ctx, ApiClient apiClient) {
        // Falls back to a client for ServiceType.DEVICE_AUTH when none is passed. The final api
        // field is fixed after this point.
        if(apiClient == null)
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.DEVICE_AUTH);

        this.api = apiClient.createService(DeviceAuthApi.class);
    }

    @Override
    public void getChallenge(final String deviceId, final TApiCallback<ChallengeResponse> callback) {
        // A fresh Retrofit Call is built on every invocation, because a Call instance can be
        // executed or enqueued only once.
        Call<ChallengeResponse> call = api.getChallenge(deviceId);

        call.enqueue(new RetrofitCallback<ChallengeResponse>() {
            @Override
            public void onResponse2(ChallengeResponse obj) {
                if(callback != null)
                    callback.onSuccess(obj);
            }

            @Override
            public void onFailure2(Throwable t) {
                // With a null callback, failures are dropped silently, just like successes.
                if(callback != null)
                    callback.onError(t);
            }
        });
    }

    @Override
    public void getToken(final String deviceId, final String signedNonce, final TApiCallback<TokenResponse> callback) {
        // signedNonce becomes a URL path segment, so Retrofit URL-encodes it, and a '/' inside the
        // signed value is escaped instead of changing the path.
        Call<TokenResponse> call = api.getToken(deviceId, signedNonce);

        call.enqueue(new RetrofitCallback<TokenResponse>() {
            @Override
            public void onResponse2(TokenResponse obj) {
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

    @Override
    public ChallengeResponse getChallenge(final String deviceId) throws SDKException {
        return RetrofitCall.execute(api.getChallenge(deviceId));
    }

    @Override
    public TokenResponse getToken(final String deviceId, final String signedNonce) throws SDKException {
        return RetrofitCall.execute(api.getToken(deviceId, signedNonce));
    }
}
