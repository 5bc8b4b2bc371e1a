package com.solraria.rvd.mobile_sdk.errors;

/**
 * Error occurred during firmware installation phase
 */
public enum FirmwareInstallError implements SDKExceptionType {

    /**
     * Process of prepare dongle for reflash was unsuccessful
     */
    PREPARE_FOR_REFLASH_FAILURE(1),

    /**
     * Erasing the application failed
     */
    ERASE_APPLICATION_FAILURE(2),

    /**
     * There are no firmware images to install
     */
    NO_FIRMWARE_TO_INSTALL(3),

    /**
     * Type codes are unique only within this category; SDKException.ofType compares them together
     * with the category code, so the same number in another enum is a different error.
     */
    DOWNLOAD_PACKAGES_TO_VDC_FAILURE(4),

    NO_PACKAGES_TO_INSTALL(5),
    INVALID_VDC_STATE_AFTER_REBOOT(6),

    CANNOT_GET_DONGLE_STATE(7),

    INVALID_IMAGE(8),

    DONGLE_DISCONNECTED(9),

    DONGLE(10),

    FINAL_CHECKSUM_ERROR(11),

    FIRMWARE_UPDATE_IN_PROGRESS(12),

    REBOOT_TO_BOOTLOADER_FAILED(13),
    ;


    /**
     * Main error code understood by implementing system to better understand the error
     */
    public final int id;

    /**
     * The id is what getErrorCode prints after the two-digit category code, so
     * FINAL_CHECKSUM_ERROR (11) becomes "0611".
     */
    FirmwareInstallError(int id) {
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
        return SDKExceptionCategory.FIRMWARE_INSTALL_ERROR;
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
        // The given type becomes the cause with no message, so getErrorCode yields both codes
        // joined by "-", e.g. "0605-0403".
        return new SDKException(this, exceptionType.create());
    }
}
