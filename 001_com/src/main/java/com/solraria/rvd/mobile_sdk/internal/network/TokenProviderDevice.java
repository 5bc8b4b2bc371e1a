/*
 * Obtains a backend session token through a challenge-response exchange with the paired dongle.
 * getToken checks that the SDK is initialized and that a paired device is connected, then turns
 * the device serial into a hex id. getChallenge asks the backend for a nonce and sends it to the
 * dongle through the sampling scheduler. The dongle's answer goes to the private getToken, which
 * trades it for a JWT. The steps are chained by callbacks and share the instance fields, so each
 * instance handles one request at a time, and every failure step reports to mCallback.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.DeviceAuthClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.IDeviceAuthClient;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.ChallengeResponseAuthenticationRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.ChallengeResponseAuthenticationResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Obtains a backend token using the challenge response of the paired device
 */
class TokenProviderDevice implements TokenProvider {
    private static final String TAG = "NET";

    /**
     * Hex form of the paired device's serial, sent with both backend calls.
     */
    private String mDeviceId;
    /**
     * Raw bytes the dongle returned for the nonce; they are set just before the private getToken
     * reads them.
     */
    private byte[] mChallengeResponse;
    /**
     * Callback of the current request; every step, including the dongle write callback, reports to
     * it.
     */
    private TApiCallback<BackEndSessionTokenEntity> mCallback;
    private IDeviceAuthClient client;

    public TokenProviderDevice() {
        client = DeviceAuthClientFactory.create(SDKApi.INSTANCE.getContext());
    }

    @Override
    public void getToken(TApiCallback<BackEndSessionTokenEntity> callback) {

        // When any condition fails, no field is set and no network call is made.
        if (SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            mCallback = callback;
            String deviceId = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn;
            MobileLogger.d(TAG, null, "serial: " + Utils.mask(deviceId), "TOKEN_PROV");

            // The backend identifies the device by the hex encoding of its ASCII serial rather
            // than by the serial text.
            mDeviceId = DongleCommunicationUtils.asciiStringToHexString(deviceId);

            getChallenge();
        }
    }

    private void getChallenge() {
        MobileLogger.t(TAG, null, "getChallenge", "TOKEN_PROV");
        client.getChallenge(mDeviceId, new TApiCallback<ChallengeResponse>() {
            @Override
            public void onSuccess(ChallengeResponse obj) {
                MobileLogger.d(TAG, null, "ChallengeResponse: " + obj, "TOKEN_PROV");
                // A null response or an empty nonce ends the request with an invalid-nonce
                // authentication error whose cause is an empty-response error.
                if (obj != null && Utils.isNotEmpty(obj.getNonce())) {

                    // The backend sends the nonce as hex text, and the dongle request is parsed
                    // from its raw bytes.
                    byte[] nonce = (byte[]) DongleCommunicationUtils.hexStringToByteArray(obj.getNonce());
                    ChallengeResponseAuthenticationRequest authenticationRequest = ChallengeResponseAuthenticationRequest.parse(nonce);
                    SDKApi.INSTANCE.getSamplingScheduler().queue(authenticationRequest, new IBTClient.WriteCallback() {
                        @Override
                        public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest origRequest) {
                            // A null result marks a response that failed this check; that case
                            // ends as a dongle authentication error carrying the response and the
                            // code.
                            ChallengeResponseAuthenticationResponse challengeAuthenticationResponse = DongleCommunicationUtils.isValidResponse(response, code, ChallengeResponseAuthenticationResponse.class);
                            if (challengeAuthenticationResponse != null) {
                                mChallengeResponse = challengeAuthenticationResponse.challengeResponse;
                                // The second backend call runs only after the dongle answers,
                                // using mChallengeResponse set on the line above.
                                getToken();
                            } else {
                                mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.DONGLE.addCauseAndGetSDKException(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.CHALLENGE_RESPONSE_AUTHENTICATION, response, code)));
                            }
                        }
                    });

                } else {
                    mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.INVALID_NONCE.addCauseAndGetSDKException(SDKExceptionCategory.NetworkErrorType.EMPTY_RESPONSE.getSDKException()));
                }
            }

            @Override
            public void onError(Throwable t) {
                MobileLogger.w(TAG, null, "Error during getChallenge response: " + t.getMessage(), t, "TOKEN_PROV");
                // A failed nonce request is wrapped as a network authentication error, with the
                // original throwable as its cause.
                mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.NETWORK.addCauseAndGetSDKException(t));
            }
        });
    }

    private void getToken() {
        MobileLogger.t(TAG, null, "getToken", "TOKEN_PROV");
        // The dongle's bytes are sent to the backend as a hex string.
        String challengeResponse = DongleCommunicationUtils.ubyteToHexStr(mChallengeResponse, (char) 0x00);
        client.getToken(mDeviceId, challengeResponse, new TApiCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse obj) {
                if (obj != null && !Utils.isNullOrEmpty(obj.getToken())) {
                    // Default lifetime of 3600 seconds, kept when the token's expiry is not in the
                    // future.
                    BigDecimal expiresIn = new BigDecimal(3600);

                    try {
                        Date expiryDate = JWTUtils.getExpireDate(obj.getToken());
                        // Integer division truncates: an expiry 90500 ms ahead gives 90 seconds,
                        // while one 999 ms ahead gives 0 and falls back to 3600.
                        long diffSec = (expiryDate.getTime() - new Date().getTime()) / 1000;
                        if (diffSec > 0) {
                            expiresIn = new BigDecimal(diffSec);
                        } else {
                            MobileLogger.w(TAG, null, "Invalid expires in: " + expiresIn, null, "TOKEN_PROV");
                        }

                        // The entity carries no refresh token, and its expiry time comes from the
                        // JWT even when expiresIn fell back to the default.
                        mCallback.onSuccess(new BackEndSessionTokenEntity(obj.getToken(), null, expiresIn.longValue(), expiryDate.getTime()));
                    } catch (UnsupportedEncodingException uee) {
                        MobileLogger.w(TAG, null, uee.getMessage(), uee, "TOKEN_PROV");
                        // A JWT that cannot be decoded ends the request as a backend
                        // authentication error rather than a success.
                        mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.NETWORK.addCauseAndWrapSDKError(uee, new SDKError(EError.BACKEND_AUTHENTICATION_ERROR)));
                    }
                } else {
                    // A null response or a null or empty token string is reported as an
                    // empty-token error.
                    mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.EMPTY_TOKEN.getSDKException());
                }
            }

            @Override
            public void onError(Throwable t) {
                String message = "Error during token response: " + t.getMessage();
                MobileLogger.w(TAG, null, message, t, "TOKEN_PROV");
                // The wrapped SDKError keeps the message logged above and the original throwable.
                mCallback.onError(SDKExceptionCategory.AuthenticationErrorType.NETWORK.addCauseAndWrapSDKError(t, new SDKError(EError.BACKEND_AUTHENTICATION_ERROR, message, t)));
            }
        });
    }
}
