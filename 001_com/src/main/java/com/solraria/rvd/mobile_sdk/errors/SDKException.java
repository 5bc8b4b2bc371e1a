/*
 * Base of the SDK's categorized exceptions, adding an SDKExceptionCategory and an optional
 * detailed exception to SDKError. Constructors taking an EError set the category to OLD_ERROR. The
 * category constructors either use EError.NEW_ERROR with the category's text as the message or
 * copy another SDKError. Subclasses may replace the category after construction.
 */
package com.solraria.rvd.mobile_sdk.errors;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKExceptionCategorizable;

/**
 * All SDK exception are derived from this class.
 */
public class SDKException extends SDKError implements SDKExceptionCategorizable {
    protected SDKExceptionCategory category;
    /**
     * Returned by getDetailedException; nothing in this class assigns it, so it stays null unless
     * a subclass sets it.
     */
    protected SDKException detailedException;


    public SDKException(@NonNull EError errorType) {
        super(errorType);
        this.category = SDKExceptionCategory.OLD_ERROR;
    }

    public SDKException(@NonNull EError errorType, String msg) {
        super(errorType, msg);
        this.category = SDKExceptionCategory.OLD_ERROR;
    }

    /**
     * The cause goes through initCause because the SDKError constructor does not keep it; this
     * lets getCause and toString report it.
     */
    public SDKException(@NonNull EError errorType, String msg, Throwable cause) {
        super(errorType, msg);
        initCause(cause);
        this.category = SDKExceptionCategory.OLD_ERROR;
    }

    public SDKException(SDKExceptionCategory category) {
        super(EError.NEW_ERROR, category.toString());
        this.category = category;
    }

    public SDKException(SDKExceptionCategory category, SDKError cause) {
        super(cause);
        this.category = category;
    }

    @Override
    @Deprecated
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    @Override
    public SDKExceptionCategory getCategory() {
        return category;
    }

    protected void setCategory(SDKExceptionCategory category) {
        this.category = category;
    }

    public SDKException getDetailedException() {
        return detailedException;
    }
}
