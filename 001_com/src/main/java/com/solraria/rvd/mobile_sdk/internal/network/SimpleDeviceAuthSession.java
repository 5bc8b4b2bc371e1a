/*
 * Fetches a device-based token and hands only its access-token string to the caller. startSession
 * checks that the SDK is initialized and lazily creates one device token provider that later calls
 * reuse. Success goes straight to the given callback, while errors pass through onError and the
 * stored mCallback.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;

public class SimpleDeviceAuthSession {

    private final static String TAG = "NET";

    private TokenProvider tokenProvider;
    private TApiCallback<String> mCallback;

    /**
     * Obtains a token from the device token provider and passes its access token to the callback
     *
     * @param callback - TApiCallback
     */
    public void startSession(TApiCallback<String> callback) {
        // When the initialization check fails, the method returns without creating or contacting
        // the token provider.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.INITIALIZED_SDK)) {
            return;
        }
        if (tokenProvider == null) {
            tokenProvider = TokenProviderFactory.createDevice();
        }
        MobileLogger.t(TAG, "startSession");
        // mCallback is overwritten on every call, so an error from an earlier, still running
        // request is delivered to the most recent caller's callback.
        mCallback = callback;
        tokenProvider.getToken(new TApiCallback<BackEndSessionTokenEntity>() {
            @Override
            public void onSuccess(BackEndSessionTokenEntity response) {
                MobileLogger.d(TAG, "Got new Token");
                callback.onSuccess(response.getAccessToken());
            }

            @Override
            public void onError(Throwable t) {
                SimpleDeviceAuthSession.this.onError(t);
            }
        });
    }

    private void onError(Throwable t) {
        MobileLogger.w(TAG, "Error: " + t);
        if (mCallback != null) {
            mCallback.onError(t);
        }
    }
}
