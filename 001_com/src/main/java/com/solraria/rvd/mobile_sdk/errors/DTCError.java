/*
 * Exception that pairs a DTCErrorType with the SDK error. Constructors taking a DTCErrorType put
 * it, plus any details in parentheses, into a DTC_ERROR message. The copy constructor and the
 * SDKError constructor file the exception under the DTC_ERROR category, and a constructor given
 * only a category sets the DTC type to NEW_ERROR.
 */
package com.solraria.rvd.mobile_sdk.errors;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.DTCErrorType;

@Deprecated
public class DTCError extends SDKException {
    @Deprecated
    public final DTCErrorType dtcErrorType;

    public DTCError(@NonNull DTCErrorType errorType) {
        super(EError.DTC_ERROR, errorType.toString());
        dtcErrorType = errorType;
    }

    public DTCError(@NonNull DTCErrorType errorType, String details) {
        super(EError.DTC_ERROR, errorType.toString() +
                " (" + details + ")");
        dtcErrorType = errorType;
    }

    /**
     * Keeps the message, type and custom object of dtcError, along with its DTC type, under the
     * DTC_ERROR category.
     */
    public DTCError(DTCError dtcError) {
        super(SDKExceptionCategory.DTC_ERROR, dtcError);
        this.dtcErrorType = dtcError.dtcErrorType;
    }

    /**
     * Keeps the given error's message, type and object; the DTC type is NEW_ERROR.
     */
    public DTCError(SDKError error) {
        super(SDKExceptionCategory.DTC_ERROR, error);
        this.dtcErrorType = DTCErrorType.NEW_ERROR;
    }

    /**
     * The message is the category's text, and the error type is EError.NEW_ERROR.
     */
    public DTCError(SDKExceptionCategory category) {
        super(category);
        this.dtcErrorType = DTCErrorType.NEW_ERROR;
    }
}
