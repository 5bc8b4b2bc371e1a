/*
 * Gives the two split states of a message their one-byte wire codes and looks a state up by code.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ESplitMessageFlag implements HasByteCode {
    NotSplitted(0x00),
    SplittedMessage(0x01);

    public final byte code;

    ESplitMessageFlag(int code) {
        // Narrowed to a byte; both codes fit unchanged.
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static ESplitMessageFlag fromCode(byte code) {
        return HasByteCode.fromCode(ESplitMessageFlag.class, code);
    }
}
