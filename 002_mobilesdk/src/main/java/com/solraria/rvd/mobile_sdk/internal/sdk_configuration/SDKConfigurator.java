/*
 * Reads the SDK log configuration from the configuration repository held by the SDKApi singleton
 * and applies it to the LoggerBackend. It then sends a LOGGING_ENABLE_DISABLE command to the
 * dongle through the sampling scheduler. The caller's callback is given onSuccess(null) on every
 * path, including when reading the config fails. The dongle command's outcome is only written to
 * the log and never reaches that callback.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration;

import android.content.Context;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentDevice;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LoggingEnableDisableRequest;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.StringPrettyFormatter;

import java.util.Map;

/**
 * Performs logic needed for configuring SDK service
 */
public class SDKConfigurator {
    private static final MobileLogger logger = MobileLogger.forSdkConfigurator().inClass("SDK-Configurator");
    private static final String TAG = "SDK-CONFIGURATOR";
    /**
     * Used only to read the "pref_disable_device_logs" shared preference in setLogLevelTo.
     */
    private Context mCtx;
    private final SDKApi sdkApi;

    public SDKConfigurator(Context ctx) {
        mCtx = ctx;

        sdkApi = SDKApi.INSTANCE;
    }

    /**
     * The callback is invoked only after setLogLevelTo returns, so the dongle request has already
     * been handed to the scheduler. A failed config fetch is not reported to the caller.
     */
    public void getAndApplyLogConfiguration(final TApiCallback<Void> callback) {
        sdkApi.getSdkConfigurationRepo().getLogConfig(new TApiCallback<LogConfigurationEntity>() {
            @Override
            public void onSuccess(LogConfigurationEntity result) {
                Map<String, String> perComponentLevel = null;
                LogLevel level = null;
                // A null result leaves both values null, so it is handled the same way as a fetch
                // error.
                if (result != null) {
                    perComponentLevel = result.getLogLevelPerComponent();
                    level = result.getLogLevel();
                }
                setLogLevelTo(level, perComponentLevel);
                callback.onSuccess(null);
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG,"Error during getting log config.", e);
                // On a failed fetch, null level and null map are applied, so the backend and the
                // dongle are still configured.
                setLogLevelTo(null, null);
                callback.onSuccess(null);
            }
        });
    }

    /**
     * The dongle level is read back from the backend after setLogLevel, not taken from the
     * arguments, so a DONGLE entry in the per-component map takes effect. Swapping these two calls
     * would send the previous level.
     */
    private void setLogLevelTo(LogLevel level, Map<String, String> perComponentLevel) {
        Log.i(TAG, "Setting log level to: " + level + ", perComponentLevel=" + StringPrettyFormatter.format("{}", perComponentLevel));

        LoggerBackend.instance().setLogLevel(perComponentLevel, level);
        final LogLevel logLevelForDongle = LoggerBackend.instance().getComponentLogLevel().getLogLevelFor(ComponentDevice.DONGLE);

        // When the preference is set, it overrides any configured level and a fixed two-byte
        // payload is sent instead of a level-derived request.
        if (SharedPreferenceUtils.getBool(mCtx, "pref_disable_device_logs")) {
            DongleRequest req = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE, new byte[]{0x00, (byte) 0xFF});
            sdkApi.getSamplingScheduler().execute(req, (response, nack, _r) -> {
                // Failures are only logged; nothing is retried and no caller is told.
                if (DongleCommunicationUtils.isValidResponseOk(response, nack)) {
                    logger.atInfo().log("Switched off dongle messages.");
                } else {
                    // The SDKException is built only to attach as the log cause; it is not thrown.
                    SDKException sdkExc = DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.LOGGING_ENABLE_DISABLE, response, nack);
                    logger.atWarning().withCause(sdkExc).log("Invalid response while switching off dongle logs.");
                }
            });
        } else {
            LoggingEnableDisableRequest req = LoggingEnableDisableRequest.create(logLevelForDongle);
            sdkApi.getSamplingScheduler().execute(req, (response, nack, _r) -> {
                if (DongleCommunicationUtils.isValidResponseOk(response, nack)) {
                    logger.atInfo().log("Successfully set dongle log level to {}", logLevelForDongle);
                } else {
                    SDKException sdkExc = DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.LOGGING_ENABLE_DISABLE, response, nack);
                    logger.atWarning().withCause(sdkExc).log("Failed setting dongle log level to {}", logLevelForDongle);
                }
            });
        }
    }

}
