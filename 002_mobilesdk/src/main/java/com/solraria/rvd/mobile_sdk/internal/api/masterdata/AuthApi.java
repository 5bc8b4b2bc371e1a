/*
 * Retrofit service interface declaring three GET endpoints under auth/: obtaining an access token,
 * checking the current token, and refreshing it.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccessTokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AuthApi {
    @GET("auth/token")
    Call<AccessTokenResponse> getToken();

    @GET("auth/is_token_authorized")
    Call<Void> isTokenAuthorized();

    @GET("auth/refresh")
    Call<AccessTokenResponse> refreshToken();
}
