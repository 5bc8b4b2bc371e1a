/*
 * Tells whether fault codes arrive as numeric codes (0x01) or as a bitmap (0x02).
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EFaultCodeResponseType implements HasByteCode {
    Numeric_Fault_Codes(0x01),
    Bitmapped_Fault_Codes(0x02); //don't remove me


    public final byte code;

    EFaultCodeResponseType(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Any other byte, including 0x00, returns null.
     */
    public static EFaultCodeResponseType fromCode(byte code) {
        for (EFaultCodeResponseType cmd : EFaultCodeResponseType.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
