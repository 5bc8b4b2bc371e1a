/*
 * Obtains a session token from the backend auth client and converts the answer into a
 * BackEndSessionTokenEntity for the caller. The auth client is created once per provider instance,
 * and each getToken call maps its success or failure straight onto the given callback.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.AuthClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.AuthClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccessTokenResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;

/**
 * Obtain token from backend using the auth client
 */
class TokenProviderLoginPass implements TokenProvider {
    private final static String TAG = "NET";

    private AuthClient clientAuth = AuthClientFactory.create(null);

    @Override
    public void getToken(final TApiCallback<BackEndSessionTokenEntity> callback) {
        clientAuth.getToken(new TApiCallback<AccessTokenResponse>() {
            @Override
            public void onSuccess(AccessTokenResponse response) {
                MobileLogger.d(TAG, "Response: " + response);
                // Only the response and its expiresIn are checked. A missing access token still
                // produces an entity, while a missing expiresIn yields an IllegalStateException.
                if (response != null && response.getExpiresIn() != null) {
                    callback.onSuccess(new BackEndSessionTokenEntity(response.getAccessToken(), response.getRefreshToken(), response.getExpiresIn().longValue()));
                } else {
                    callback.onError(new IllegalStateException("Empty token or token expire date!"));
                }
            }

            @Override
            public void onError(Throwable t) {
                MobileLogger.w(TAG, "Error during obtaining token: " + t);
                // Errors from the auth client are passed on unchanged, without the wrapping the
                // device provider applies.
                callback.onError(t);
            }
        });
    }
}
