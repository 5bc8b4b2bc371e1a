package com.solraria.rvd.mobile_sdk.errors;

/**
 * Detailed response codes the dongle sent back, used as causes beneath
 * DongleCommandError.RESPONSE_CODE_IS_NOT_OK. The numbers are not contiguous, so they must not be
 * renumbered.
 */
public enum DongleResponseError implements SDKExceptionType {

    /**
     * No response was received from vehicle
     */
    NO_RESPONSE_FROM_VEHICLE(2),

    /**
     * Device does not support executing this command for the current vehicle.
     */
    NOT_AVAILABLE_FOR_CURRENT_VEHICLE(3),

    /**
     * Command failed for an unspecified reason
     */
    FAILED_FOR_UNSPECIFIED_REASON(4),

    /**
     * Command is not recognized by device
     */
    UNRECOGNIZED_COMMAND(6),

    /**
     * Incorrect parameters passed to power command
     */
    INVALID_PARAMETERS_FOR_POWER_COMMAND(7),

    /**
     * Parameters passed to the command were invalid
     */
    INVALID_COMMAND_PARAMETERS(9),

    /**
     * Device could not decrypt the data
     */
    DATA_DECRYPTION_ERROR(12),

    /**
     * Device could not store data in memory
     */
    DATA_FLASH_WRITE_ERROR(13),

    /**
     * No level 2 diagnostic configuration loaded in device
     */
    NO_LEVEL2_DIAGNOSTIC_CONFIG_LOADED(14),

    /**
     * Diagnosis data invalid or no diagnosis provided
     */
    DIAGNOSTIC_DATA_INVALID(15),

    /**
     * The product ID is missing or invalid
     */
    NO_PRODUCT_ID(16),

    /**
     * A valid license has not been uploaded to the device.
     */
    VALID_LICENSE_REQUIRED(20),

    /**
     * Ignition must be ON for the command to execute
     */
    IGNITION_IS_OFF(21),

    /*
     * Invalid target or type.
     */
    INVALID_TARGET_OR_TYPE(23),

    /**
     * Code 255 sits apart from the other codes.
     */
    INVALID_BOOTLOADER_COMMAND(255);

    private final int errorCode;

    DongleResponseError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.DONGLE_RESPONSE_ERROR;
    }

    /**
     * A message can be added through create(String), as createUnexpectedDeviceResponse does.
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
