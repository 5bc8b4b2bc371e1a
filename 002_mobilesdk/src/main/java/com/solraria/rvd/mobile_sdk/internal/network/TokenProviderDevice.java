/*
 * Exchanges the paired dongle's serial number for a backend session token through a
 * challenge-response handshake. The auth client fetches a nonce, the dongle signs it through the
 * sampling scheduler, and the signed bytes plus the serial go back to the auth client in exchange
 * for a token. The callback path chains asynchronous callbacks and reports failures with onError;
 * the blocking path returns the entity or throws SDKException. Both paths take the lifetime from
 * the token's own expiry, but they encode the serial, the nonce and the signed bytes differently,
 * as noted on each method.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.AuthenticationError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.DeviceAuthClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.IDeviceAuthClient;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLazyArgs;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.ChallengeResponseAuthenticationRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.ChallengeResponseAuthenticationResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

class TokenProviderDevice implements TokenProvider {

    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("Token-Provider-Device");

    /**
     * Created once for each provider from the SDK context; both paths use it for the challenge and
     * token requests.
     */
    private IDeviceAuthClient client;

    TokenProviderDevice() {
        client = DeviceAuthClientFactory.create(SDKApi.INSTANCE.getContext());
    }

    @Override
    public BackEndSessionTokenEntity getToken() throws SDKException {
        // SDK initialised, device connected and device paired are checked before the serial is
        // read; a failed check throws rather than calling back.
        SDKExceptionUtils.validateConditionsOrThrowSDKException(SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.DEVICE_PAIRED);
        String deviceSn = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
        // The blocking path sends the serial converted by asciiStringToHexString, whereas the
        // callback path sends the raw serial.
        String deviceId = DongleCommunicationUtils.asciiStringToHexString(deviceSn);

        logger.atDebug().log("Getting token from device:  ", LogLazyArgs.lazy(() -> Utils.mask(deviceId)));

        ChallengeResponseAuthenticationResponse response = getChallenge(deviceId);
        // The dongle's signed challenge bytes become the second argument of the token request.
        return getToken(deviceId, response.challengeResponse);
    }

    @Override
    public void getToken(@NonNull final TApiCallback<BackEndSessionTokenEntity> callback) {
        // When the same three conditions are not met the method returns without sending any
        // request.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.DEVICE_PAIRED)) return;

        final String deviceId = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;

        logger.atDebug().log("Serial: ", Utils.mask(deviceId));
        getChallenge(deviceId, callback);
    }

    /**
     *
     * @param deviceId is a serial number of the dongle.
     */
    private void getChallenge(final String deviceId, final TApiCallback<BackEndSessionTokenEntity> callback) {
        logger.atTrace().log("Getting challenge.");
        // On success the flow continues into the dongle step; a network failure is wrapped as
        // AuthenticationError.NETWORK before it reaches the caller.
        client.getChallenge(deviceId, new TApiCallback<ChallengeResponse>() {
            @Override
            public void onSuccess(ChallengeResponse obj) {
                logger.atDebug().log("Acquired challenge response: ", obj);
                // A null response or an empty nonce is reported as INVALID_NONCE caused by
                // EMPTY_RESPONSE, and nothing is sent to the dongle.
                if (obj == null || !Utils.isNotEmpty(obj.getNonce())) {
                    callback.onError(AuthenticationError.INVALID_NONCE.causedBy(NetworkError.EMPTY_RESPONSE.create()));
                    return;
                }
                // On this path the nonce is decoded from base64; the blocking path parses it from
                // hex instead.
                byte[] nounce = AndroidUtils.base64_decode(obj.getNonce());

                // The dongle signs the nonce asynchronously; isValidResponse yields the typed
                // response or null, and null is reported as an unexpected dongle response that
                // carries the raw response and code.
                SDKApi.INSTANCE.getSamplingScheduler().execute(ChallengeResponseAuthenticationRequest.parse(nounce),
                        new IBTClient.WriteCallback() {
                            @Override
                            public void onResponse(DongleResponse response,
                                                   @NonNull IBTClient.ResponseCode code,
                                                   @Nullable DongleRequest request) {
                                ChallengeResponseAuthenticationResponse challengeResponse =
                                        DongleCommunicationUtils.isValidResponse(response, code, ChallengeResponseAuthenticationResponse.class);
                                if (challengeResponse != null) {
                                    getToken(deviceId, challengeResponse.challengeResponse, callback);
                                } else {
                                    callback.onError(AuthenticationError.DONGLE.causedBy(DongleCommandError.
                                            createUnexpectedDeviceResponse(EDongleCommand.CHALLENGE_RESPONSE_AUTHENTICATION, response, code)));
                                }
                            }
                        });
            }

            @Override
            public void onError(Throwable th) {
                logger.atWarning().withCause(th).log("Error during getChallenge response.");
                callback.onError(AuthenticationError.NETWORK.causedBy(th));
            }
        });
    }

    /**
     * Sends the signed bytes URL-safe base64 encoded, then builds an entity whose lifetime comes
     * from the access token's expiry.
     */
    private void getToken(final String deviceId, final byte[] mChallengeResponse, final TApiCallback<BackEndSessionTokenEntity> callback) {
        logger.atTrace().log("Getting token from device: ", deviceId);
        final String encodedChallengeRes = AndroidUtils.base64_encodeUrl(mChallengeResponse);

        client.getToken(deviceId, encodedChallengeRes, new TApiCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                // A null body or an empty access token is reported as EMPTY_TOKEN, and no expiry
                // parsing is attempted.
                if (tokenResponse == null || Utils.isNullOrEmpty(tokenResponse.getAccessToken())) {
                    callback.onError(AuthenticationError.EMPTY_TOKEN.create());
                    return;
                }
                // 3600 seconds is the fallback lifetime, kept when the expiry is at or before the
                // current time.
                BigDecimal expiresIn = new BigDecimal(3600);
                BackEndSessionTokenEntity backEndSessionTokenEntity;
                try {
                    Date expiresAt = JWTUtils.getExpireDate(tokenResponse.getAccessToken());
                    long diff = expiresAt.getTime() - new Date().getTime(); //diff is in milliseconds
                    // Integer division truncates: an expiry 90 500 ms ahead gives 90 s, while one
                    // 800 ms ahead gives 0 and so keeps the 3600 fallback.
                    diff = diff / 1000; //millis to secs
                    if (diff > 0) {
                        expiresIn = new BigDecimal(diff);
                    } else {
                        logger.atWarning().log("Invalid token, expires in: ", expiresIn);
                    }
                    // The entity holds the access token, null in the second position, the computed
                    // lifetime, the absolute expiry in epoch milliseconds (stored even when
                    // already past), and the response's data-transmission token.
                    backEndSessionTokenEntity = new BackEndSessionTokenEntity(tokenResponse.getAccessToken(), null,
                            expiresIn.longValue(), expiresAt.getTime(), tokenResponse.getDataTransmissionToken());

                    logger.atInfo().log("Session token received, expires in {} s.", expiresIn);
                } catch (UnsupportedEncodingException uee) {
                    logger.atWarning().withCause(uee).log("Unsupported encoding error.");
                    callback.onError(AuthenticationError.NETWORK.causedBy(uee));
                    return;
                } catch (Throwable t) {
                    //log and report any other failure instead of crashing
                    logger.atError().withCause(t).log("Getting token failure.");
                    callback.onError(AuthenticationError.NETWORK.causedBy(t));
                    return;
                }
                // Outside the try, so an exception thrown by the caller's onSuccess is not
                // reported to it a second time as an error.
                callback.onSuccess(backEndSessionTokenEntity);
            }

            @Override
            public void onError(Throwable th) {
                String msg = "Error during token response: " + th.getMessage();
                logger.atWarning().withCause(th).log("Error during token response.");
                // Token-request failures are wrapped as AuthenticationError.NETWORK, the same
                // wrapping used for challenge failures.
                callback.onError(AuthenticationError.NETWORK.causedBy(th));
            }
        });
    }

    /**
     * Blocking counterpart: fetches the nonce, parses it from hex, and waits on the scheduler for
     * the dongle's reply, cast to the challenge response type.
     */
    private ChallengeResponseAuthenticationResponse getChallenge(String deviceId) throws SDKException {
        logger.atTrace().log("Getting challenge.");
        ChallengeResponse obj = client.getChallenge(deviceId);
        logger.atDebug().log("ChallengeResponse: ", obj);

        // Same rule as the callback path, but the error is thrown rather than passed to a
        // callback.
        if (obj == null || TextUtils.isEmpty(obj.getNonce())) {
            throw AuthenticationError.INVALID_NONCE.causedBy(NetworkError.EMPTY_RESPONSE.create());
        }
        byte[] nounce = DongleCommunicationUtils.hexStringToByteArray(obj.getNonce());

        ChallengeResponseAuthenticationResponse challengeResponse = (ChallengeResponseAuthenticationResponse)
                 SDKApi.INSTANCE.getSamplingScheduler().execute(ChallengeResponseAuthenticationRequest.parse(nounce));
        return challengeResponse;
    }

    private BackEndSessionTokenEntity getToken(String deviceId, byte[] mChallengeResponse) throws SDKException {
        logger.atTrace().log("Getting token.");
        // Encodes the signed bytes as hex through ubyteToHexStr with a (char) 0 argument, where
        // the callback path uses URL-safe base64.
        final String encodedChallengeRes = DongleCommunicationUtils.ubyteToHexStr(mChallengeResponse, (char) 0);

        TokenResponse tokenResponse = client.getToken(deviceId, encodedChallengeRes);

        if (tokenResponse == null || Utils.isNullOrEmpty(tokenResponse.getAccessToken())) {
            throw AuthenticationError.EMPTY_TOKEN.create();
        }

        // Same lifetime rule as the callback path: 3600 seconds unless the expiry is still in the
        // future.
        BigDecimal expiresIn = new BigDecimal(3600);

        try {
            Date expiresAt = JWTUtils.getExpireDate(tokenResponse.getAccessToken());
            long diff = expiresAt.getTime() - new Date().getTime(); //diff is in milliseconds
            diff = diff / 1000; //millis to secs
            if (diff > 0) {
                expiresIn = new BigDecimal(diff);
            } else {
                logger.atWarning().log("Invalid token, expires in: ", expiresIn);
            }
            BackEndSessionTokenEntity backEndSessionTokenEntity = new BackEndSessionTokenEntity(tokenResponse.getAccessToken(), null,
                    expiresIn.longValue(), expiresAt.getTime(), tokenResponse.getDataTransmissionToken());

            logger.atDebug().log("Session token received, expires in {} s.", expiresIn);

            return backEndSessionTokenEntity;

        } catch (UnsupportedEncodingException uee) {
            logger.atWarning().withCause(uee).log("Unsupported encoding error.");
            throw AuthenticationError.NETWORK.causedBy(uee);
        }
    }
}
