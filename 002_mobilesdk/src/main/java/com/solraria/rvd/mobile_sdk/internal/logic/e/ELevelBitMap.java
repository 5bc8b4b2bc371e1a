/*
 * Gives each log level its own bit, from TRACE at 0x01 to INFO at 0x20, so levels can be combined
 * into one mask byte.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ELevelBitMap implements HasByteCode {
    TRACE(0b00000001),
    DEBUG(0b00000010),
    ERROR(0b00000100),
    WARN(0b00001000),
    FATAL(0b00010000),
    INFO(0b00100000),
    ; //don't remove me;


    public final byte code;

    ELevelBitMap(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Matches one level only; a combined mask such as 0x03 (TRACE and DEBUG) returns null.
     */
    public static ELevelBitMap fromCode(byte code) {
        for (ELevelBitMap cmd : ELevelBitMap.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
