/*
 * Dispatches a raw frame to the typed request or response class for its command. Both methods read
 * the command code from byte 1, look it up with EDongleCommand.fromCode and switch to a
 * class-specific factory or constructor. Commands without a dedicated class fall back to the
 * generic DongleResponse.parse or DongleRequest.create. Two response commands receive the frame
 * after DongleCommunicationUtils.splitMessages instead of the raw bytes. No state is held, and
 * each call works only on its argument.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.ChallengeResponseAuthenticationRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetDebugRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLevel1RawPIDDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetPowerRelatedParametersRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.Level2TestRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LicensingSetErrorRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LoggingEnableDisableRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.SetPowerRelatedParametersRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.UpdateFirmwareRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.VinStoreRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.ChallengeResponseAuthenticationResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.DiagnosticAutodetectCommandResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetBatteryVoltageResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetBindingResultResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetDebugResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetDiagnosticConfigurationPackageSizeResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLevel1RawPIDDataResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLevel2DynamiSSLIResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetPowerRelatedParametersResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStoredVinResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStringResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetSubscriptionIdResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetSupportedLiveReadingsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetVersionsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2LearnResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2TestResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LicensingGetStatusResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LoggingMessageResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.MultiManufacturerFaultCodesResponses;
import com.solraria.rvd.mobile_sdk.internal.logic.response.NAKResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.UpdateFirmwareResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.VinReadAndCompareResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Maps raw dongle message bytes to the matching typed request / response instances.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VehicleDataMapper {

    /**
     * Returns null for null or empty data, frames under 3 bytes and unknown command codes.
     * Otherwise it returns whatever the chosen factory returns, which can itself be null:
     * DongleResponse.parse rejects frames under 4 bytes, so a 3-byte frame on the default path
     * yields null.
     */
    public static DongleResponse getResponse(byte[] data) {
        if (!Utils.isNotEmpty(data)) return null;

        // Byte 1 can be read as the command only once bytes 0 to 2 are present; each per-command
        // factory then applies its own length rules.
        if (data.length >= 3) {
            byte code = data[1];

            EDongleCommand cmd = EDongleCommand.fromCode(code);

            // Checked before the switch, because switching on a null enum throws
            // NullPointerException.
            if (cmd == null) {
                return null;
            }

            //@formatter:off
            switch (cmd) {
                case GET_VERSIONS:
                    return GetVersionsResponse.create(data);
                case GET_BATTERY_VOLTAGE:
                    return GetBatteryVoltageResponse.create(data);
                // All three commands are built by the same GetStringResponse factory.
                case GET_SERIAL_NUMBER:
                case GET_BLUETOOTH_MAC_ADDRESS:
                case GET_VIN:
                    return GetStringResponse.create(data);
                case UPDATE_FIRMWARE:
                    return UpdateFirmwareResponse.create(data);
                case GET_POWER_RELATED_PARAMETERS:
                    return GetPowerRelatedParametersResponse.create(data);
                case DIAGNOSTIC_AUTODETECT_COMMAND:
                    return DiagnosticAutodetectCommandResponse.create(data);
                case GET_LIVE_READING:
                    return GetLiveReadingResponse.create(data);
                case GET_LEVEL_1_RAW_PID_DATA:
                    return GetLevel1RawPIDDataResponse.create(data);
                // NAK goes to NAKResponse instead of the default, although DongleResponse.parse
                // also handles NAK by reading params from byte 2.
                case NAK:
                    return NAKResponse.create(data);
                case CHALLENGE_RESPONSE_AUTHENTICATION:
                    return ChallengeResponseAuthenticationResponse.create(data);
                case LEVEL_2_TEST:
                    return Level2TestResponse.create(data);
                case LEVEL_2_LEARN:
                    return Level2LearnResponse.create(data);
                case VIN_READ_AND_COMPARE:
                    return VinReadAndCompareResponse.create(data);
                case LOGON_TO_VEHICLE:
                    return LogonToVehicleResponse.create(data);
                case GET_SUPPORTED_LIVE_READINGS:
                    return GetSupportedLiveReadingsResponse.create(data);
                case GET_MANUFACTURER_SPECIFIC_FAULT_CODES:
                    // the data may hold several concatenated messages
                    return MultiManufacturerFaultCodesResponses.create(DongleCommunicationUtils.splitMessages(data));
                case LICENSING_GET_STATUS:
                    return LicensingGetStatusResponse.create(data);

                case LOGGING_MESSAGE_ENCRYPTED:
                case LOGGING_MESSAGE_UN_ENCRYPTED:
                    return LoggingMessageResponse.create(data);

                case GET_DEBUG:
                    return GetDebugResponse.create(data);
                // These three use constructors instead of a static create, so any frame of 3 or
                // more bytes that reaches here yields a new instance, never null.
                case GET_STORED_VIN:
                    return new GetStoredVinResponse(data);
                case GET_BINDING_RESULT:
                    return new GetBindingResultResponse(data);
                case GET_SUBSCRIPTION_ID:
                    return new GetSubscriptionIdResponse(data);
                case GET_DIAGNOSTIC_CONFIGURATION_PACKAGE_SIZE:
                    return GetDiagnosticConfigurationPackageSizeResponse.create(data);
                case LEVEL_2_DYNAMIC_SSLI:
                    // As in the manufacturer fault code case, this passes the split messages
                    // rather than the raw frame.
                    return GetLevel2DynamiSSLIResponse.create(DongleCommunicationUtils.splitMessages(data));
                default:
                    // Any other known command, such as STOP_COMMUNICATION or PING_DONGLE, gets a
                    // plain DongleResponse.
                    return DongleResponse.parse(data);
            }
            //@formatter:on
        }

        // Reached only when data is non-empty but shorter than 3 bytes.
        return null;
    }

    /**
     * The request counterpart of getResponse: the same byte-1 lookup, with
     * DongleRequest.create(byte[]) as the fallback for commands that have no request class of
     * their own.
     */
    public static DongleRequest getRequest(byte[] data) {
        if (Utils.isNotEmpty(data) && data.length >= 3) {
            byte code = data[1];

            EDongleCommand cmd = EDongleCommand.fromCode(code);

            //@formatter:off
            switch (cmd) {
                // Thirteen commands have their own request class here; each case hands the whole
                // frame to that class's create.
                case UPDATE_FIRMWARE:
                    return UpdateFirmwareRequest.create(data);
                case GET_POWER_RELATED_PARAMETERS:
                    return GetPowerRelatedParametersRequest.create(data);
                case GET_LIVE_READING:
                    return GetLiveReadingRequest.create(data);
                case GET_LEVEL_1_RAW_PID_DATA:
                    return GetLevel1RawPIDDataRequest.create(data);
                case CHALLENGE_RESPONSE_AUTHENTICATION:
                    return ChallengeResponseAuthenticationRequest.create(data);
                case LEVEL_2_TEST:
                    return Level2TestRequest.create(data);
                case GET_DEBUG:
                    return GetDebugRequest.create(data);
                case DOWNLOAD_DIAGNOSTIC_CONFIGURATION_DATA:
                    return DownloadDiagnosticConfigurationDataRequest.create(data);
                case REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD:
                    return RequestDiagnosticConfigurationDataDownloadRequest.create(data);
                case SET_POWER_RELATED_PARAMETERS:
                    return SetPowerRelatedParametersRequest.create(data);
                case VIN_STORE:
                    return VinStoreRequest.create(data);
                case LICENSING_SET_ERROR:
                    return LicensingSetErrorRequest.create(data);
                case LOGGING_ENABLE_DISABLE:
                    return LoggingEnableDisableRequest.create(data);
                default:
                    // The generic parser returns null for a 3-byte frame because it needs at least
                    // 4 bytes. A 5-byte PING_DONGLE frame, for example, gives a request whose only
                    // param is byte 3. This path does not check cmd.unprompted, so frames of
                    // response-only commands still parse.
                    return DongleRequest.create(data);
            }
            //@formatter:on
        }

        // Reached for null or empty data and for frames under 3 bytes.
        return null;
    }

}
