/*
 * Implements AuthClient over Retrofit. The constructor builds a master-data ApiClient, attaches
 * HTTP Basic credentials to it, and only then creates the AuthApi service, so every request made
 * through api carries that authorization. Each public method creates a Call, enqueues it
 * asynchronously, and relays the outcome to the caller's TApiCallback through a RetrofitCallback
 * adapter.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.auth.HttpBasicAuth;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccessTokenResponse;

import retrofit2.Call;

public class AuthRESTClient extends AbstractClient implements AuthClient {

    /**
     * Set once in the constructor from the already-authorized ApiClient, and shared by both token
     * methods.
     */
    private AuthApi api;

    AuthRESTClient(Context ctx) {
        ApiClient apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.MASTER_DATA);
        HttpBasicAuth auth = new HttpBasicAuth();
        auth.setUsername("YOUR_USERNAME");
        auth.setPassword("YOUR_PASSWORD");

        // The authorization is registered before createService below, so the service is built with
        // the Basic credentials already in place.
        apiClient.addAuthorization("Basic", auth);

        api = apiClient.createService(AuthApi.class);
    }

    @Override
    public void getToken(final TApiCallback<AccessTokenResponse> callback) {
        Call<AccessTokenResponse> call = api.getToken();

        call.enqueue(new RetrofitCallback<AccessTokenResponse>() {
            @Override
            public void onResponse2(AccessTokenResponse obj) {
                // A null callback is allowed: the request still runs, but its result or error is
                // dropped.
                if (callback != null) {
                    callback.onSuccess(obj);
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
    public void refreshToken(final TApiCallback<AccessTokenResponse> callback) {
        // Same flow and null-callback handling as getToken, but against the auth/refresh endpoint.
        Call<AccessTokenResponse> call = api.refreshToken();

        call.enqueue(new RetrofitCallback<AccessTokenResponse>() {
            @Override
            public void onResponse2(AccessTokenResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
