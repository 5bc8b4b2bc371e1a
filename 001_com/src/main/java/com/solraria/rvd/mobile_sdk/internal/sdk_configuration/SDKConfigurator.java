/*
 * Fetches the log configuration from the back end through the SDK configuration repository and
 * applies its level to the phone-side MobileLogger. It then queues a LOGGING_ENABLE_DISABLE
 * command on the sampling scheduler so the connected device logs to match. Control runs from the
 * precondition check, through the repository's asynchronous callback, and into one of two device
 * write callbacks. After the precondition check, each path reports to the caller's callback when
 * that callback is non-null. The received LogConfigurationEntity is changed in place as its level
 * is adjusted, and a stored preference can replace the level command with a fixed payload.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleConst;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LoggingEnableDisableRequest;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

/**
 * Holds only the Context, which is used to read the device-log preference; the repository,
 * scheduler and vehicle data are all reached through SDKApi.INSTANCE.
 */
public class SDKConfigurator {
    private static final String TAG = "SCONF";

    private Context mCtx;

    public SDKConfigurator(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Get log configuration from BE, applies logs level
     * On failure the exception instance is passed to callback.onError(Throwable obj)
     * @param callback Callback
     */
    public void getAndApplyLogConfiguration(final TApiCallback<Void> callback) {
        MobileLogger.d(TAG, "getAndApplyLogConfiguration: ");

        // Stops here unless the SDK is initialized and a device is both connected and paired,
        // because the later steps need the repository and a live device link; when any of these is
        // unmet, nothing is fetched or sent.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            return;
        }

        final SdkConfigurationRepository serviceDiscoveryRepo = SDKApi.INSTANCE.getSdkConfigurationRepo();
        serviceDiscoveryRepo.getLogConfig(new TApiCallback<LogConfigurationEntity>() {
            @Override
            public void onSuccess(final LogConfigurationEntity obj) {
                LogConfigurationEntity logConfigurationEntity = obj;

                // A missing entity or a missing level is reported as an IllegalStateException
                // instead of failing later, when the level is dereferenced.
                if (logConfigurationEntity == null || logConfigurationEntity.getLogLevel() == null) {
                    if (callback != null) {
                        callback.onError(new IllegalStateException("Empty log level in log configuration!"));
                    }
                    return;
                }
                //Override log level if in debug mode
                if (logConfigurationEntity.getLogLevel().value > LogLevel.TRACE.value && SDKApi.INSTANCE.isDebugMode()) {
                    MobileLogger.i(TAG, "Debug MODE, setting log level to: TRACE, was: " + logConfigurationEntity.getLogLevel());
                    logConfigurationEntity.setLogLevel(LogLevel.TRACE);
                }
                // The phone logger gets its level here, before the firmware check below, so on
                // older firmware the phone can stay at TRACE while the device is sent INFO.
                MobileLogger.INSTANCE.setLogLevel(logConfigurationEntity.getLogLevel());

                MobileLogger.i(TAG, "Log level was set to: " + logConfigurationEntity.getLogLevel());

                // When this stored flag is true, the configured level is never sent to the device;
                // a fixed two-byte payload is sent in its place.
                boolean isDisableDongleMessagesPref = SharedPreferenceUtils.getBool(mCtx, "pref_disable_device_logs");

                if (isDisableDongleMessagesPref) {
                    DongleRequest dongleRequest = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE, new byte[]{0, -1});
                    // The request waits in the sampling scheduler's queue, and its outcome arrives
                    // later in onResponse rather than being returned here.
                    SDKApi.INSTANCE.getSamplingScheduler().queue(dongleRequest, new IBTClient.WriteCallback() {
                        @Override
                        public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest dongleRequest) {
                            if (DongleCommunicationUtils.isValidResponseOk(response, responseCode)) {
                                MobileLogger.i(TAG, "DEV_SWITCH_OFF_DONGLE_MESSAGES");
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                // Anything other than a valid OK response, including a failing
                                // response code, becomes an unexpected-device-response error that
                                // names the command and carries the raw response.
                                SDKExceptionCategory.DongleCommandError error = SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.LOGGING_ENABLE_DISABLE, response, responseCode);
                                MobileLogger.e(TAG, error);

                                if (callback != null) {
                                    callback.onError(error);
                                }
                            }
                        }
                    });
                } else {
                    // Exceptions from the firmware query or from queueing are caught and passed to
                    // the callback; this try does not cover the asynchronous onResponse, which
                    // runs later.
                    try {
                        // Devices whose firmware is below FW_VERSION_1_4_9 get INFO in place of
                        // TRACE; every other level passes through unchanged.
                        if (logConfigurationEntity.getLogLevel() == LogLevel.TRACE && !SDKApi.INSTANCE.getVehicleDataRepo().isFirmwareAtLeast(DongleConst.FW_VERSION_1_4_9)) {
                            MobileLogger.d(TAG, "DEV switching Trace to Debug Level on pre 1.4.9 dongle");
                            logConfigurationEntity.setLogLevel(LogLevel.INFO);
                        }
                        SDKApi.INSTANCE.getSamplingScheduler().queue(LoggingEnableDisableRequest.create(logConfigurationEntity.getLogLevel()), new IBTClient.WriteCallback() {
                            @Override
                            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest dongleRequest) {
                                if (DongleCommunicationUtils.isValidResponseOk(response, responseCode)) {
                                    MobileLogger.i(TAG, "Successfully sets log level on device, new level: " + logConfigurationEntity.getLogLevel());
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                } else {
                                    SDKExceptionCategory.DongleCommandError error = SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.LOGGING_ENABLE_DISABLE, response, responseCode);
                                    MobileLogger.e(TAG, error);

                                    if (callback != null) {
                                        callback.onError(error);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        MobileLogger.e(TAG, e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable obj) {
                // Repository failures are logged as warnings and forwarded unchanged, so the
                // caller sees the repository's own Throwable.
                MobileLogger.w(TAG, "Error during getting log config: " + obj);
                if (callback != null) {
                    callback.onError(obj);
                }
            }
        });
    }


}
