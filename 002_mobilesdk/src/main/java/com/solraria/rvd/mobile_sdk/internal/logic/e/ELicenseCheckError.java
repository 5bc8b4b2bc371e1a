/*
 * Codes license check failures as bytes and classifies a thrown error into one of them.
 * fromException checks SDK network errors by status code first, then socket timeouts, then any
 * other network issue. If none of these matches, it falls back to None.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;

import java.net.SocketTimeoutException;

public enum ELicenseCheckError implements HasByteCode {
    None(0x00),
    MiM_Offline(0x01),
    Network_Timeout(0x02),
    Unreadable_Response(0x03),
    Access_Denied(0x04),
    Server_Internal_Error(0x05),
    ; //don't remove me


    public final byte code;

    ELicenseCheckError(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static ELicenseCheckError fromCode(byte code) {
        for (ELicenseCheckError cmd : ELicenseCheckError.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }


    /**
     * Status codes not listed, such as 404, fall through the switch to the later checks. This
     * method never produces Unreadable_Response, and both a null throwable and an unmatched one
     * give None.
     */
    @SuppressWarnings("FallThrough")
    public static ELicenseCheckError fromException(Throwable th) {
        if (th == null) {
            return None;
        }

        if (SDKExceptionUtils.isOfCategory(th, SDKExceptionCategory.NETWORK_ERROR)) {
            SDKException sdkException = (SDKException) th;
            switch (sdkException.getTypeErrorCode()) {
                case 401:
                case 403:
                    return Access_Denied;
                case 422:
                case 429:
                case 500:
                    return Server_Internal_Error;
            }
        }


        // Tested before isNetworkIssue, so a timeout yields Network_Timeout even if isNetworkIssue
        // would also accept it.
        if (th instanceof SocketTimeoutException) {
            return Network_Timeout;
        }
        if (SDKExceptionUtils.isNetworkIssue(th)) {
            return MiM_Offline;
        }
        return None;
    }
}
