/*
 * Asynchronous contract for device authentication: both methods return nothing and report their
 * result only through the given TApiCallback, and DeviceAuthRESTClient implements it with
 * Retrofit.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;

public interface IDeviceAuthClient extends IClient {
    void getChallenge(String device_id, TApiCallback<ChallengeResponse> callback);
    /**
     * Takes the device id plus a signed nonce and yields a TokenResponse.
     */
    void getToken(String device_id, String signedNonce, TApiCallback<TokenResponse> callback);
}
