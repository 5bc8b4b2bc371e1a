package com.solraria.rvd.mobile_sdk.errors;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

/**
 * Errors raised while sending a command to the dongle over Bluetooth and reading its reply.
 */
public enum DongleCommandError implements SDKExceptionType {
    /**
     * No active session with the dongle
     */
    SESSION_IS_NULL(1),
    /**
     * No response within time limit
     */
    REQUEST_TIMEOUT(2),
    /**
     * unable to write to bluetooth stream
     */
    WRITING_TO_STREAM_ERROR(3),
    /**
     * Empty Response from device in response to command
     */
    EMPTY_RESPONSE(4),
    /**
     * Command was not executed, since it required a retry, but reached maximum retry count
     */
    MAX_RETRIES_REACHED_WITH_FAILURE(5),
    /**
     * The request or one of its parameters is missing
     */
    PARAMETER_IS_NULL(6),
    /**
     * request and wait was interrupted by binding process
     */
    INTERRUPTED_BY_BINDING(7),

    /**
     * request and wait was interrupted by firmware install process
     */
    INTERRUPTED_BY_FIRMWARE_INSTALL(8),

    /**
     * Dongle responded with a structured response, but with a response code that indicated the device is not able to handle this at the moment
     */
    BUSY_DEVICE_RESPONSE(9),


    /**
     * Dongle responded with a structured response, but with a response code that indicated, something went wrong
     */
    RESPONSE_CODE_IS_NOT_OK(10),

    /**
     * Dongle response could not be parsed
     */
    MALFORMED_RESPONSE(11),

    /**
     * There is no paired device on Android level
     */
    NO_PAIRED_DEVICE(12),

    /**
     * Automatic dongle pairing failed
     */
    AUTOMATIC_PAIRING_FAILED(13),

    /**
     * Dongle is not logged on to the vehicle
     */
    NOT_CONNECTED_TO_VEHICLE(14),

    /**
     * No valid license for device or not yet obtained
     */
    LICENSE_REQUIRED(15),

    /**
     * Indicates that a certain command or feature is not supported by the active device's firmware version.
     */
    NOT_SUPPORTED_BY_DEVICE_FIRMWARE_VERSION(16),

    /**
     * The dongle indicated that an invalid command or bad parameters were used.
     */
    INVALID_REQUEST(17);


    private final int errorCode;

    DongleCommandError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param r null values are allowed
     */
    public static SDKException createUnexpectedDeviceResponse(EDongleCommand cmd, final DongleResponse r, final IBTClient.ResponseCode rc) {
        // With a null response the message names the command; otherwise it shows the response,
        // which already carries the command.
        String msg = r == null
                ? "Dongle command " + cmd + " returned EMPTY response"
                : "Dongle command returned: " + r;
        msg += ". Bluetooth response was: " + rc;
        // A null rc makes this switch throw NullPointerException, so rc must not be null even
        // though r may be.
        switch (rc) {
            case ERROR_DURING_WRITING:
                return new SDKException(DongleCommandError.WRITING_TO_STREAM_ERROR, msg);
            case ERROR_TIMEOUT:
                // Uses its own short message, dropping the response text built above.
                return new SDKException(DongleCommandError.REQUEST_TIMEOUT, "Timeout during: " + cmd);
            case ERROR_BUSY_REPEAT_EXCEEDED:
                return new SDKException(DongleCommandError.BUSY_DEVICE_RESPONSE, msg);
            case ERROR_DISCONNECTED:
                return new SDKException(DongleCommandError.SESSION_IS_NULL, msg);
            case ERROR_EMPTY_REQUEST:
                return new SDKException(DongleCommandError.PARAMETER_IS_NULL, msg);
            // A failed re-logon is reported as a timeout, not as its own code.
            case ERROR_RELOGON_NOT_SUCCESSFUL:
                return new SDKException(REQUEST_TIMEOUT, msg);
            case CANCELLED_BY_BINDING:
                return new SDKException(DongleCommandError.INTERRUPTED_BY_BINDING, msg);
            case CANCELLED_BY_FIRMWARE_UPDATE:
                return new SDKException(DongleCommandError.INTERRUPTED_BY_FIRMWARE_INSTALL, msg);
            case NOT_SUPPORTED_BY_DEVICE_FIRMWARE_VERSION:
                return new SDKException(DongleCommandError.NOT_SUPPORTED_BY_DEVICE_FIRMWARE_VERSION, msg);
        }

        // Without a dongle response code there is nothing more specific to report, so the generic
        // code is used.
        if (r == null || r.response == null)
            return new SDKException(DongleCommandError.RESPONSE_CODE_IS_NOT_OK, msg);

        DongleResponseError cause = null;
        switch (r.response) {
            // Returned straight away as a command level error, not nested as a response cause like
            // the other cases.
            case NotLoggedOn:
                return new SDKException(DongleCommandError.NOT_CONNECTED_TO_VEHICLE, msg);
            case NoResponse:
                cause = DongleResponseError.NO_RESPONSE_FROM_VEHICLE;
                break;
            case NotAvailable:
                cause = DongleResponseError.NOT_AVAILABLE_FOR_CURRENT_VEHICLE;
                break;
            case Failed:
                cause = DongleResponseError.FAILED_FOR_UNSPECIFIED_REASON;
                break;
            case InvalidCommand:
                cause = DongleResponseError.UNRECOGNIZED_COMMAND;
                break;
            case InvalidSetting:
                cause = DongleResponseError.INVALID_PARAMETERS_FOR_POWER_COMMAND;
                break;
            case InvalidParameters:
                cause = DongleResponseError.INVALID_COMMAND_PARAMETERS;
                break;
            case DataDecryptionError:
                cause = DongleResponseError.DATA_DECRYPTION_ERROR;
                break;
            case DataFlashWriteError:
                cause = DongleResponseError.DATA_FLASH_WRITE_ERROR;
                break;
            case NoDiagConfigLoaded:
                cause = DongleResponseError.NO_LEVEL2_DIAGNOSTIC_CONFIG_LOADED;
                break;
            case DiagnosticDataInvalid:
                cause = DongleResponseError.DIAGNOSTIC_DATA_INVALID;
                break;
            case NoProductID:
                cause = DongleResponseError.NO_PRODUCT_ID;
                break;
            case LicenseRequired:
                cause = DongleResponseError.VALID_LICENSE_REQUIRED;
                break;
            case IgnitionOff:
                cause = DongleResponseError.IGNITION_IS_OFF;
                break;
            case InvalidBootloaderCommand:
                cause = DongleResponseError.INVALID_BOOTLOADER_COMMAND;
                break;
            case InvalidTargetOrType:
                cause = DongleResponseError.INVALID_TARGET_OR_TYPE;
        }
        // Response codes with no mapping give the generic error alone; mapped ones nest the
        // detailed DongleResponseError, with the same message, under RESPONSE_CODE_IS_NOT_OK.
        if (cause == null) return new SDKException(DongleCommandError.RESPONSE_CODE_IS_NOT_OK, msg);
        else return DongleCommandError.RESPONSE_CODE_IS_NOT_OK.causedBy(cause.create(msg));
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.DONGLE_COMMAND_ERROR;
    }

    @Override
    public SDKException create() {
        return new SDKException(this);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause){
        return new SDKException( this, cause.create());
    }

    @Override
    public SDKException causedBy(Throwable cause) {
        return new SDKException(this, cause);
    }

    @Override
    public int errorCode() {
        return errorCode;
    }

    /**
     * A null request gives an empty message rather than "During null".
     */
    public SDKException duringRequest(final DongleRequest cmd){
        return new SDKException( this, cmd == null ? "" : "During " + cmd.cmd);
    }
}
