package com.solraria.rvd.mobile_sdk.internal.api.deviceauth;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;

/**
 * Interface for the device auth client containing two different interaction methods per action:
 * A direct blocking call method and a call closure based on TApiCallback.
 */
public interface IDeviceAuthClient extends IClient {

    /**
     * Reports the challenge through the callback; the callback may be null.
     */
    void getChallenge(String deviceId, TApiCallback<ChallengeResponse> callback);

    /**
     * The signed nonce is expected to be the challenge answer obtained via getChallenge.
     */
    void getToken(String deviceId, String signedNonce, TApiCallback<TokenResponse> callback);

    /**
     * Blocks until the response arrives and throws SDKException on failure.
     */
    ChallengeResponse getChallenge(String deviceId) throws SDKException;

    /**
     * Blocks until the token arrives and throws SDKException on failure.
     */
    TokenResponse getToken(String deviceId, String signedNonce) throws SDKException;
}
