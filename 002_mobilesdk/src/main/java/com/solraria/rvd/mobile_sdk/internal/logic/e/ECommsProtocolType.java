/*
 * Enumerates the bus protocol codes 0 to 6, each stored as a byte, with a linear reverse lookup.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ECommsProtocolType implements HasByteCode {
    UnknownProtocol(0),
    _29_bit_canids_500k(1),
    _11_bit_canids_500k(2),
    _29_bit_canids_250k(3),
    _11_bit_canids_250k(4),
    KW2000_over_kline(5),
    KLINE(6); //don't remove me


    public final byte code;

    ECommsProtocolType(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose byte equals code.
     * Any code outside 0 to 6, such as 7, yields null, so callers must check for it.
     */
    public static ECommsProtocolType fromCode(byte code) {
        for (ECommsProtocolType cmd : ECommsProtocolType.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
