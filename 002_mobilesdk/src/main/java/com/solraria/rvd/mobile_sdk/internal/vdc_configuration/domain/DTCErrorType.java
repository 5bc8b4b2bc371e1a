/*
 * A plain enum of seven error kinds, with no fields and no behaviour beyond the names.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

public enum DTCErrorType {
    CAR_IS_NOT_STOPPED,
    CAR_SPEED_CANNOT_BE_DETERMINED,
    NO_FAULT_CODES,
    NO_COVERAGE_RELEASE,
    NO_VIN_AVAILABLE,
    BACKEND_ERROR,
    NEW_ERROR
}
