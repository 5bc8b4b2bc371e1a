package com.solraria.rvd.mobile_sdk.errors;

/**
 * Binding errors, codes 1 to 33 in a continuous run; append new codes at the end so existing ones
 * keep their values.
 */
public enum DongleBindingError implements SDKExceptionType {
   /**
     * A License error occurred in ECUZen
     * see logs for details
     */
    LICENSE_ERROR(1),
    /**
     * Battery level of phone was too low to complete ECUZen update
     */
    PHONE_BATTERY_TOO_LOW(2),
    /**
     * The customer has not confirmed the binding request locally
     */
    REQUEST_NOT_CONFIRMED(3),
    /**
     * Battery level of the vehicle was too low to complete ECUZen update
     */
    CAR_BATTERY_TOO_LOW(4),
    /**
     * Too many binding requests to backend
     */
    BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS(5),
    /**
     * No internet connection during binding
     */
    NO_INTERNET_CONNECTION(6),
    /**
     * ECUZen update was not successful since VDC was offline
     */
    VDC_OFFLINE(7),
    /**
     * ECUZen update was not successful due to a VIN check failing
     */
    VIN_CHECK_FAILED(8),
    /**
     * ECUZen update was not possible since Firmware of dongle is to old
     */
    FIRMWARE_OUT_OF_DATE(9),
    /**
     * ECUZen update was not possible due to an internal error with respect to Firmware version of the dongle
     * see logs for details
     */
    FIRMWARE_CHECK_ERROR(10),
    /**
     * No valid subscription
     */
    SUBSCRIPTION_CHECK_FAILED(11),
    /**
     * ECUZen update failure related to ktype resolution
     */
    KTYPE_RESOLUTION_FAILED(12),
    /**
     * ECUZen update failure related to binding reference CS
     */
    BINDING_REFERENCE_FAILURE(13),
    /**
     * ECUZen update failure related to autodetect package download
     */
    AUTODETECT_PACKAGE_DOWNLOAD_FAILURE(14),
    /**
     * ECUZen update failure related to autodetect package sending to device
     */
    AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE(15),
    /**
     * ECUZen update failure related to autodetect lookups sending to server
     */
    AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE(16),
    /**
     * ECUZen update failure because no ECU is found in vehicle
     */
    AUTODETECT_NO_ECU_FOUND(17),
    /**
     * ECUZen update failure related to install configuration CS
     */
    INSTALL_CONFIGURATION_FAILURE(18),
    /**
     * ECUZen update failure related to association dongle to vehicle
     */
    ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE(19),
    /**
     * ECUZen update failure related to safe ECU CS learning
     */
    SAFE_ECU_LEARNING_FAILURE(20),
    /**
     * ECUZen update failure related to automatic self test CS
     */
    AUTOMATIC_SELF_TEST_FAILURE(21),
    /**
     * Some binding process is currently running and must finish, before the next can be started
     */
    BINDING_IN_PROGRESS_ALREADY(22),
    /**
     * Unknown binding issue, check the nested exceptions
     */
    UNKNOWN(23),
    /**
     * Binding failed since no ECU config packages were retrieved from backend
     */
    EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND(24),
    /**
     * An error occured retrieving the required ECU config packages from backend (network failure).
     */
    GET_ECU_CONFIG_ERROR(25),
    /**
     * Unable to send the results of a diagnostic test
     */
    SEND_DIAGNOSTIC_TEST_RESULTS_ERROR(26),

    /**
     * Unable to store the ECUs in the specified vehicle
     */
    STORE_ECUS_WITH_VEHICLE_ERROR(27),

    /**
     * The binding process has either finished or has encountered an error unrelated to starting the binding process
     */
    BINDING_CANT_BE_RESUMED(28),

    /**
     * Storing the vehicle VIN failed
     */
    STORE_VEHICLE_VIN_FAILED(29),

    /**
     * Storing the subscription failed
     */
    STORE_SUBSCRIPTION_FAILED(30),

    /**
     * Binding cannot start. Refer to the nested errors for an explanation why.
     */
    CANNOT_START(31),

    /**
     * Binding cannot start since no SSLI packages were loaded.
     */
    SSLI_PACKAGE_DOWNLOAD_FAILURE(32),
    /**
     * An error occured when fetching SSLI configuration from the device.
     */
    GET_SSLI_CONFIG_ERROR(33);

    /**
     * Code reported to callers; kept separate from ordinal() so reordering constants does not
     * change it.
     */
    private final int errorCode;

    DongleBindingError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Creates a new SDKException with this DongleBindingError as its error code.
     */
    @Override
    public SDKException create() {
        return new SDKException(this);
    }

    /**
     * Creates a new SDKException with this DongleBindingError as its error code.
     * @param message An optional additional description field for this exception.
     */
    public SDKException create(String message){
        return new SDKException(this, message);
    }

    /**
     * Creates a new SDKException with this DongleBindingError as its error code.
     * @param cause Any exception that caused this error. It will be made accessible through SDKException.getCause().
     */
    @Override
    public SDKException causedBy(Throwable cause) {
        return new SDKException(this, cause);
    }

    /**
     * Creates a new SDKException with this DongleBindingError as its error code.
     * @param cause Any SDKException that caused this error. It will be made accessible through SDKException.getCause().
     */
    @Override
    public SDKException causedBy(SDKExceptionType cause){
        // The cause is turned into its own exception first, so getCause() on the result is an
        // SDKException.
        return new SDKException(this, cause.create());
    }

    @Override
    public int errorCode() {
        return errorCode;
    }

    /**
     * Lets callers tell this code 1 apart from code 1 in other categories.
     */
    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.DONGLE_BINDING_ERROR;
    }
}
