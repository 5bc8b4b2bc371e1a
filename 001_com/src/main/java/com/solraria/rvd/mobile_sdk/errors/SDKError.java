/*
 * Checked exception holding an EError type, a message and an optional custom object; toString
 * joins them. Two static factories map a Bluetooth response code to a type and a message. Timeout,
 * busy-repeat-exceeded and, in the command form, disconnection each get their own type. Every
 * other code becomes UNEXPECTED_DEVICE_RESPONSE, with the response and the code in the text.
 * SDKException extends this class to add a category.
 */
package com.solraria.rvd.mobile_sdk.errors;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;

@Deprecated
public class SDKError extends Exception {
    public final EError errorType;
    /**
     * Extra data set only by the constructor taking an Object or copied from another SDKError;
     * null otherwise.
     */
    public final Object customObject;

    @Deprecated
    public SDKError(@NonNull EError errorType) {
        this(errorType, errorType.toString());
    }

    @Deprecated
    public SDKError(@NonNull EError errorType, String msg) {
        super(msg);
        this.errorType = errorType;
        this.customObject = null;
    }

    @Deprecated
    public SDKError(@NonNull EError errorType, String msg, Throwable cause) {
        super(msg);
        this.errorType = errorType;
        this.customObject = null;
    }

    @Deprecated
    public SDKError(@NonNull EError errorType, String msg, Object object) {
        super(msg);
        this.errorType = errorType;
        this.customObject = object;
    }

    /**
     * Copies the message, type and custom object; the cause of sdkError is not carried over.
     */
    public SDKError(SDKError sdkError) {
        super(sdkError.getMessage());
        this.customObject = sdkError.customObject;
        this.errorType = sdkError.errorType;
    }

    @Deprecated
    public static SDKError createUnexpectedDeviceResponse(String operation,
                                                          DongleResponse dongleResponse,
                                                          IBTClient.ResponseCode code) {

        // The code is compared with ==, so a null code falls through to
        // UNEXPECTED_DEVICE_RESPONSE, and ERROR_DISCONNECTED also lands there in this form.
        if(code == IBTClient.ResponseCode.ERROR_TIMEOUT) {
            return new SDKError(EError.DEVICE_COMMUNICATION_TIMEOUT,
                    "Timeout during: " + operation);
        }
        if(code == IBTClient.ResponseCode.ERROR_BUSY_REPEAT_EXCEEDED) {
            return new SDKError(EError.BUSY_DEVICE_RESPONSE,
                    "Busy response during '" + operation + "' response, Response: " + dongleResponse +
                            ", VDCClient.ResponseCode: " + code);
        }
        return new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE,
                "Unexpected response during '" + operation + "' response, Response: " + dongleResponse +
                        ", VDCClient.ResponseCode: " + code);
    }

    @Deprecated
    public static SDKError createUnexpectedDeviceResponse(EDongleCommand command,
                                                          DongleResponse dongleResponse,
                                                          IBTClient.ResponseCode code) {

        // Unlike the String form, a null code here throws NullPointerException from the switch,
        // and ERROR_DISCONNECTED maps to NOT_CONNECTED_TO_DEVICE.
        switch(code) {
            case ERROR_TIMEOUT:
                return new SDKError(EError.DEVICE_COMMUNICATION_TIMEOUT,
                        "Timeout during " + command + " cmd");
            case ERROR_BUSY_REPEAT_EXCEEDED:
                return new SDKError(EError.BUSY_DEVICE_RESPONSE,
                        "Busy response during " + command + " cmd");
            case ERROR_DISCONNECTED:
                return new SDKError(EError.NOT_CONNECTED_TO_DEVICE,
                    "Disconnected during " + command + " cmd");
            default:
                return new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE,
                        "Unexpected response during '" + command + "' response, Response: " + dongleResponse +
                                ", VDCClient.ResponseCode: " + code);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(errorType);

        // The message is skipped when it equals the type's text, which is what the single-argument
        // constructor stores; for example, new SDKError(t) prints just t, while new SDKError(t,
        // "x") prints t - x.
        if(Utils.isNotEmpty(this.getMessage()) && !this.getMessage().equals(errorType.toString())) {
            sb.append(" - ").append(this.getMessage());
        }

        // The constructors here never pass a cause, so getCause is non-null only after initCause,
        // as SDKException does.
        if(getCause() != null) {
            sb.append(", cause: ").append(getCause());
        }

        return sb.toString();
    }
}
