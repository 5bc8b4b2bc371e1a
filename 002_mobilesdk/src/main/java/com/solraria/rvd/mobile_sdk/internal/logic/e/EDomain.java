/*
 * Names four debug or product data domains by the byte codes 0x00 to 0x03.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EDomain implements HasByteCode {
    LCP_core_debug_data(0x00),
    Bluetooth_debug_data(0x01),
    Diagnostic_communications_debug_data(0x02),
    Product_specific_data(0x03),
    ; //don't remove me


    public final byte code;

    EDomain(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Looks for an exact byte match; codes above 0x03 or negative return null rather than
     * throwing.
     */
    public static EDomain fromCode(byte code) {
        for (EDomain cmd : EDomain.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
