/*
 * Exception carrying a numeric code next to the BACKEND_ERROR type or a category; the code is -1
 * when the exception is built from a category alone. toString prints the type, then the code in
 * parentheses, then the message if Utils.isNotEmpty accepts it; for example, code 500 with message
 * "x" gives the type followed by " (500), message: x".
 */
package com.solraria.rvd.mobile_sdk.errors;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

@Deprecated
public class BackEndException extends SDKException {
    public final int code;

    public BackEndException(int code, String message) {
        super(EError.BACKEND_ERROR, message);
        this.code = code;
    }

    public BackEndException(BackEndException backEndException) {
        super(EError.BACKEND_ERROR, backEndException.getMessage());
        this.code = backEndException.code;
    }

    /**
     * Copies the message, type and custom object of sdkError and files the exception under the
     * NETWORK_ERROR category.
     */
    public BackEndException(SDKError sdkError, int code) {
        super(SDKExceptionCategory.NETWORK_ERROR, sdkError);
        this.code = code;
    }

    public BackEndException(SDKExceptionCategory category) {
        super(EError.BACKEND_ERROR);
        this.code = -1;
        this.category = category;
    }

    public BackEndException(SDKExceptionCategory category, String msg) {
        super(EError.BACKEND_ERROR, msg, null);
        this.code = -1;
        this.category = category;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(errorType).append(" (");
        sb.append(code).append(')');

        if(Utils.isNotEmpty(this.getMessage())) {
            sb.append(", message: ").append(this.getMessage());
        }

        return sb.toString();
    }
}
