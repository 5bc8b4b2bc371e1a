/*
 * Obtains a session access token from the paired device through a TokenProvider and passes only
 * the access-token string to the caller's callback. The provider is created on the first
 * startSession call and reused after that.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;

public class SimpleDeviceAuthSession {

    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("Device-Auth-Session");

    private TokenProvider tokenProvider;
    private TApiCallback<String> mCallback;

    public void startSession(TApiCallback<String> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.INITIALIZED_SDK)) return;

        // Built lazily on the first call that passes the SDK-initialised check; later sessions
        // reuse the same device provider.
        if (tokenProvider == null) {
            tokenProvider = TokenProviderFactory.createDevice();
        }

        logger.atTrace().log("Start session.");

        // Stores the latest callback. Successes and errors go to the callback captured for
        // this call.
        mCallback = callback;

        // Both branches use this call's callback parameter rather than mCallback, so overlapping
        // sessions each get their own result.
        tokenProvider.getToken(new TApiCallback<BackEndSessionTokenEntity>() {
            @Override
            public void onSuccess(BackEndSessionTokenEntity obj) {
                logger.atDebug().log("Got new Token.");
                callback.onSuccess(obj.getAccessToken());
            }

            @Override
            public void onError(Throwable th) {
                logger.atWarning().withCause(th).log("Error during simple device authorization session.");
                callback.onError(th);
            }
        });
    }

    private void onError(Throwable error) {
        logger.atWarning().withCause(error).log("Error during simple device authorization session.");

        if (mCallback != null) mCallback.onError(error);
    }
}
