/*
 * Records whether fault codes can be read from an ECU as a byte code, with an exact-match lookup
 * and a bitmask decoder.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public enum EDTCStatus implements HasByteCode {
    DTC_CANNOT_BE_READ_FROM_ECU(0x00),
    DTC_CAN_BE_READ_FROM_ECU(0x01); //don't remove me


    public final byte code;

    EDTCStatus(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static EDTCStatus fromCode(byte code) {
        for (EDTCStatus cmd : EDTCStatus.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Collects each constant whose code shares a bit with value, appending it through
     * Utils.concatArray. DTC_CANNOT_BE_READ_FROM_ECU has code 0, and value & 0 is never above 0,
     * so that constant is never in the result. For example, value 1 gives
     * [DTC_CAN_BE_READ_FROM_ECU], and value 0 gives an empty array rather than null.
     */
    public static EDTCStatus[] fromBits(int value) {
        EDTCStatus[] ret = new EDTCStatus[0];
        for (EDTCStatus cmd : EDTCStatus.values()) {
            if ((value & cmd.code) > 0) {
                ret = Utils.concatArray(ret, cmd);
            }
        }
        return ret;
    }
}
