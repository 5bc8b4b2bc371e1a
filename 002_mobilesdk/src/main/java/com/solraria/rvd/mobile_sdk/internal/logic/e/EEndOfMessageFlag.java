/*
 * Flags whether more messages follow (0x00) or this is the last one (0x01), handing reverse lookup
 * to the shared HasByteCode.fromCode helper.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EEndOfMessageFlag implements HasByteCode {
    MessagesToFollow(0x00),
    EndOfMessages(0x01); //don't remove me

    public final byte code;

    EEndOfMessageFlag(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static EEndOfMessageFlag fromCode(byte code) {
        return HasByteCode.fromCode(EEndOfMessageFlag.class, code);
    }
}
