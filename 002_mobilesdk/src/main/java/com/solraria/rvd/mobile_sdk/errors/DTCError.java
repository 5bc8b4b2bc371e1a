package com.solraria.rvd.mobile_sdk.errors;

/**
 * Fault code (DTC) errors. Code 4 is not used; the numbers jump from 3 to 5, so reading codes by
 * ordinal would be wrong.
 */
public enum DTCError implements SDKExceptionType{
    /**
     * A network error occurred (e.g. no internet access). See any nested exceptions in the thrown SDKException for details.
     */
    NETWORK(1),
    /**
     * An error occurred in the dongle. See any nested exceptions in the thrown SDKException for details.
     */
    DONGLE(2),
    /**
     * The clear codes function is only available if the vehicle is stopped
     */
    CAR_IS_NOT_STOPPED(3),
    /**
     * There were no fault codes found in the vehicle
     */
    NO_FAULT_CODES(5),
    /**
     * The feature is not available for a vehicle
     */
    NO_COVERAGE_RELEASE(6),
    /**
     * The feature is not available for a vehicle since no VIN is available on the vehicle
     */
    NO_VIN_AVAILABLE(7);

    private final int errorCode;

    DTCError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.DTC_ERROR;
    }

    /**
     * This enum has no create(String); messages come only through the cause.
     */
    @Override
    public SDKException create() {
        return new SDKException(this);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(Throwable cause) {
        return new SDKException(this, cause);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause) {
        // Nests the cause's exception from its plain create().
        return new SDKException(this, cause.create());
    }

    /**
     * Stored code, not ordinal(); they differ from NO_FAULT_CODES onward.
     */
    @Override
    public int errorCode() {
        return errorCode;
    }
}
