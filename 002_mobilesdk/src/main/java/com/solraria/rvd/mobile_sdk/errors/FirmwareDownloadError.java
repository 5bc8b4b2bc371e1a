package com.solraria.rvd.mobile_sdk.errors;

/**
 * Errors while fetching a firmware image for the dongle.
 */
public enum FirmwareDownloadError implements SDKExceptionType {
    /**
     * A network error occurred while getting the firmware image
     */
    NETWORK(1),

    /**
     * A dongle error occurred while getting the firmware image
     */
    DONGLE(2),

    /**
     * There is no newer firmware available for the device
     */
    NO_NEW_FIRMWARE_AVAILABLE(3);

    /**
     * Package-private, not private like the other enums, so classes in this package can read it
     * directly.
     */
    final int errorCode;

    FirmwareDownloadError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.FIRMWARE_DOWNLOAD_ERROR;
    }

    /**
     * No create(String) here; extra detail goes through causedBy.
     */
    @Override
    public SDKException create() {
        return new SDKException( this);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(Throwable cause) {
        return new SDKException( this, cause);
    }

    /**
     * @see #create()
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause){
        return new SDKException( this, cause.create());
    }

    @Override
    public int errorCode() {
        return errorCode;
    }
}
