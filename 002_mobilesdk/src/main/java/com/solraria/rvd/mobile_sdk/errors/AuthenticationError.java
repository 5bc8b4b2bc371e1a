package com.solraria.rvd.mobile_sdk.errors;

/**
 * Authentication failures; each constant carries a numeric code unique only within this enum's
 * category.
 */
public enum AuthenticationError implements SDKExceptionType {
    /**
     * A network error occurred (e.g. no internet access). See any nested exceptions in the thrown SDKException for details.
     */
    NETWORK(1),
    /**
     * Authentication failed in the dongle. See any nested exceptions in the thrown SDKException for details.
     */
    DONGLE(2),

    /**
     * Input argument nonce is in an invalid format
     */
    INVALID_NONCE(3),
    /**
     * Code 4, between the nonce and serial lookups; codes must stay stable once published.
     */
    EMPTY_TOKEN(4),
    /**
     * No device with the given serial number was found.
     */
    DEVICE_SERIAL_NOT_FOUND(5),
    SERVICE_DISCOVERY_NOT_CONFIGURED(6),
    /**
     * No paired dongle devices found, they must be paired in the phone settings first.
     */
    NO_DONGLE_DEVICES_TO_PAIR(7),

    /**
     * Bluetooth on phone and tablet must be on for authentication
     */
    BLUETOOTH_IS_OFF(8);

    private final int errorCode;

    AuthenticationError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Exception with no message or cause.
     */
    @Override
    public SDKException create() {
        return new SDKException( this);
    }

    public SDKException create(String message) {
        return new SDKException( this, message);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(Throwable cause) {
        // Wraps a raw Throwable as this error's cause.
        return new SDKException( this, cause);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause){
        // Builds the cause's own exception via its create() and nests it under this one.
        return new SDKException( this, cause.create());
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.AUTHENTICATION_ERROR;
    }

    @Override
    public int errorCode() {
        return errorCode;
    }
}
