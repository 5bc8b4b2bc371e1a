/*
 * Declares the Retrofit endpoints for device authentication. A PUT requests a challenge for a
 * device id. A GET sends the device id and a signed nonce, both as URL path segments, and gets a
 * token back.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DeviceAuthApi {
    @Headers("Content-Type: application/vnd.contirvd.*+json")
    @PUT("challenge/{deviceId}")
    Call<ChallengeResponse> getChallenge(@Path("deviceId") String deviceId);

    @Headers("Content-Type: application/vnd.contirvd.*+json")
    @GET("token/{deviceId}/signedNonce/{signedNonce}")
    Call<TokenResponse> getToken(@Path("deviceId") String deviceId, @Path("signedNonce") String signedNonce);
}
