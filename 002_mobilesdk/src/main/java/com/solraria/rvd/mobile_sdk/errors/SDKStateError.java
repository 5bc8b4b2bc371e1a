package com.solraria.rvd.mobile_sdk.errors;

/**
 * Exception thrown if the state of SDK prevents calling this method
 */
public enum SDKStateError implements SDKExceptionType {

    /**
     * Exception thrown when application tries to initialize already initialized library
     */
    SDK_ALREADY_INITIALIZED(1),

    /**
     * Codes are unique only within SDK_STATE_ERROR; both SDKException.ofType overloads also
     * compare the category, so the same number in another enum does not match.
     */
    SDK_NOT_INITIALIZED(2),

    /**
     * no application is saved to continue process
     */
    NO_SAVED_APPLICATION(3),

    /**
     * Some process is being executed
     */
    IN_PROGRESS(4),

    /**
     * there are more than limited attempts to read through the live parameters channel
     */
    LIVE_PARAMETERS_TEMPORARY_BLOCKED(5),

    /**
     * The Storage is not available for any reason.
     */
    STORAGE_NOT_AVAILABLE(6),

    /**
     * Process is manually cancelled by user.
     */
    PROCESS_CANCELLED(4614),

    /**
     * PROCESS_CANCELLED uses 4614 while the rest stay in 1 to 9, giving getErrorCode "054614" for
     * a cancel.
     */
    PERM_REQUIRED_ACCESS_COARSE_LOCATION(7),

    NOT_ALLOWED_DURING_BINDING(8),

    NOT_ALLOWED_DURING_FIRMWARE_UPDATE(9),

    ;


    /**
     * Main error code understood by implementing system to better understand the error
     */
    public final int id;

    /**
     * The id is returned by errorCode and forms the type part of getErrorCode, e.g.
     * SDK_NOT_INITIALIZED gives "052".
     */
    SDKStateError(int id) {
        this.id = id;
    }

    /**
     * Error code understood by machine. Uniquely identifies error within web service only. Should be used only internally as developers may
     * understand it differently than a customer and it may refer to code refactored or removed later on.
     *
     * @return error code
     */
    public int errorCode() {
        return id;
    }

    /**
     * Gets the category of error.
     *
     * @return category of error
     * @see SDKExceptionCategory
     */
    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.SDK_STATE_ERROR;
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
     * @param type cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(SDKExceptionType type) {
        // The given type becomes the cause with no message, so getErrorMessage reads
        // "SDK_STATE_ERROR:... caused by ...".
        return new SDKException(this, type.create());
    }
}
