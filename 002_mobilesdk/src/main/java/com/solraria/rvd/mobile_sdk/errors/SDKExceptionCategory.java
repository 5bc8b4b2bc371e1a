package com.solraria.rvd.mobile_sdk.errors;

/**
 * Defines allowed categories of errors using {@link SDKException}s.
 */
public enum SDKExceptionCategory {

    BINDING_USER_INPUT_ERROR(BindingUserInputError.class, 1),

    /**
     * Null class is allowed here, and getErrorClass passes it through.
     */
    TIMEOUT_REASON(null, 2),

    DONGLE_ERROR(DongleCommandError.class, 3),

    /**
     * Shares code 3 with DONGLE_ERROR, so ofType and ofCategory treat the two categories as equal.
     */
    DONGLE_COMMAND_ERROR(DongleCommandError.class, 3),

    NETWORK_ERROR(NetworkError.class, 4),

    SDK_STATE_ERROR(SDKStateError.class, 5),

    FIRMWARE_INSTALL_ERROR(FirmwareInstallError.class, 6),

    FIRMWARE_VERIFICATION_RESULT_ERROR(FirmwareVerificationResultError.class, 7),

    FIRMWARE_DOWNLOAD_ERROR(FirmwareDownloadError.class, 8),

    LIVE_READING_ERROR(LiveReadingError.class, 9),

    AUTHENTICATION_ERROR(AuthenticationError.class, 10),

    DONGLE_BINDING_ERROR(DongleBindingError.class, 11),

    DTC_ERROR(DTCError.class, 12),

    DONGLE_RESPONSE_ERROR(DongleResponseError.class, 13),

    ;

    private final Class clazz;
    private final int errorCode;

    /**
     * The errorCode is the two-digit prefix printed by SDKException.getErrorCode.
     */
    SDKExceptionCategory(Class clazz, int errorCode) {
        this.clazz = clazz;
        this.errorCode = errorCode;
    }

    /**
     * Error code understood by machine. Uniquely identifies error within web service only. Should be used only internally as developers may
     * understand it differently than a customer and it may refer to code refactored or removed later on.
     *
     * @return error code
     */
    public int errorCode() {
        return errorCode;
    }

    /**
     * Gets the class of error.
     *
     * @return class associated with this error (null is allowed)
     */
    public Class getErrorClass() {
        return clazz;
    }
}
