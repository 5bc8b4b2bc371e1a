package com.solraria.rvd.mobile_sdk.errors;

/**
 * Errors from reading live parameters; LIVE_PARAMETERS_TEMPORARY_BLOCKED also exists in
 * SDKStateError with a different code and category.
 */
public enum LiveReadingError implements SDKExceptionType {

    INVALID_MODE(1),

    LIVE_PARAMETERS_TEMPORARY_BLOCKED(2),

    READ_FAILURE(3),

    /** When we get unexpected signals as a result of reading parameters. */
    NOT_IN_SUBSCRIPTION(4),
    ;


    /**
     * Main error code understood by implementing system to better understand the error
     */
    public final int id;

    /**
     * The id is the type part of getErrorCode, so READ_FAILURE gives "093".
     */
    LiveReadingError(int id) {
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
        return SDKExceptionCategory.LIVE_READING_ERROR;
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
     * @param exceptionType cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(SDKExceptionType exceptionType) {
        // Nests a fresh exception of the given type as cause, so its code follows after "-".
        return new SDKException(this, exceptionType.create());
    }
}
