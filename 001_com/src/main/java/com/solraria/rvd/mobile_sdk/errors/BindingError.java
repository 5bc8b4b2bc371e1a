/*
 * Exception that pairs a BindingErrorType with the SDK error type. Constructors taking a
 * BindingErrorType use BINDING_ERROR and put the binding type, plus any details in parentheses,
 * into the message. Category constructors use NEW_ERROR and BindingErrorType.NEW_ERROR.
 */
package com.solraria.rvd.mobile_sdk.errors;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;

@Deprecated
public class BindingError extends SDKException {
    public final BindingErrorType bindingErrorType;

    @Deprecated
    public BindingError(@NonNull BindingErrorType errorType) {
        super(EError.BINDING_ERROR, errorType.toString());
        bindingErrorType = errorType;
    }

    @Deprecated
    public BindingError(@NonNull BindingErrorType errorType, String details) {
        super(EError.BINDING_ERROR, errorType.toString() +
                " (" + details + ")");
        bindingErrorType = errorType;
    }

    @Deprecated
    public BindingError(@NonNull BindingErrorType errorType, String details, Throwable cause) {
        super(EError.BINDING_ERROR, errorType.toString() +
                " (" + details + ")", cause);
        bindingErrorType = errorType;
    }

    /**
     * Copies only the binding type: the message becomes the default text of BINDING_ERROR, the
     * other error's message and cause are dropped, and the category is OLD_ERROR.
     */
    public BindingError(BindingError bindingError) {
        super(EError.BINDING_ERROR);
        this.bindingErrorType = bindingError.bindingErrorType;
    }

    /**
     * Keeps sdkError's message, type and custom object, but the binding type is always
     * UNEXPECTED_ERROR.
     */
    public BindingError(SDKError sdkError) {
        super(SDKExceptionCategory.DONGLE_BINDING_ERROR, sdkError);
        bindingErrorType = BindingErrorType.UNEXPECTED_ERROR;
    }

    public BindingError(BindingError bindingError, Throwable cause) {
        super(EError.BINDING_ERROR, bindingError.bindingErrorType.toString(), cause);
        this.bindingErrorType = bindingError.bindingErrorType;
    }

    public BindingError(SDKExceptionCategory category) {
        super(EError.NEW_ERROR);
        bindingErrorType = BindingErrorType.NEW_ERROR;
        this.category = category;
    }

    /**
     * The category is assigned after super because the SDKException constructor taking an EError
     * fixes it to OLD_ERROR; the message here is null.
     */
    public BindingError(SDKExceptionCategory category, Throwable cause) {
        super(EError.NEW_ERROR, null, cause);
        bindingErrorType = BindingErrorType.NEW_ERROR;
        this.category = category;
    }
}
