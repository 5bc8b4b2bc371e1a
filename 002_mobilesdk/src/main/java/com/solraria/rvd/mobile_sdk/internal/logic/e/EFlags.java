/*
 * Holds the single response flag that marks encrypted response data, stored as the byte 0x01.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EFlags implements HasByteCode {
    Encrypted_response_data(0x01); //don't remove me


    public final byte code;

    EFlags(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * may return null
     */
    public static EFlags fromCode(byte code) {
        // Matches only the exact byte 0x01, so a byte with this bit plus others, such as 0x03,
        // finds nothing.
        for (EFlags cmd : EFlags.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
