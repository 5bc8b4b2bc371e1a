package com.solraria.rvd.mobile_sdk.errors;

/**
 * Errors reported by firmware verification; CAR_BATTERY_IS_MEDIUM_WARNING is a warning but is
 * still raised through the same SDKException path.
 */
public enum FirmwareVerificationResultError implements SDKExceptionType {

    CHECKSUM_ERROR(1),

    PHONE_BATTERY_TOO_LOW_ERROR(2),

    CAR_BATTERY_TOO_LOW_ERROR(3),

    FIRMWARE_FILE_DOES_NOT_EXIST_ERROR(4),

    RESPONSE_HASH_DOES_NOT_EXIST_ERROR(5),

    CAR_BATTERY_IS_MEDIUM_WARNING(6),

    ;


    /**
     * Public and final, and returned unchanged by errorCode(); codes 1 to 6 are unique only within
     * FIRMWARE_VERIFICATION_RESULT_ERROR.
     */
    public final int errorCode;

    FirmwareVerificationResultError(int errorCode) {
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
     * Gets the category of error.
     *
     * @return category of error
     * @see SDKExceptionCategory
     */
    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.FIRMWARE_VERIFICATION_RESULT_ERROR;
    }

    /**
     * Creates new SDKException.
     *
     * @return corresponding SDKException object to this error
     */
    @Override
    public SDKException create() {
        return new SDKException(this);
    }

    /**
     * Creates new SDKException with a message
     *
     * @param message message of exception (optional)
     * @return SDKException
     */
    public SDKException create(String message) {
        // Only this enum offers a message-carrying create; the message shows in getErrorMessage in
        // quotes after the type name.
        return new SDKException(this, message);
    }

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param throwable cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(Throwable throwable) {
        return new SDKException(this, throwable);
    }

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param exceptionType cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(SDKExceptionType exceptionType) {
        return new SDKException(this, exceptionType.create());
    }

}
