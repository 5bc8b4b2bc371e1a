/*
 * Names three test operations on level-2 ECUs by their one-byte codes and finds an operation from
 * a received code.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ETestOperations implements HasByteCode {
    Get_Number_Of_Level_2_ECUs(0x01),
    Start_Level_2_ECU_Test_with_ECU(0x02),
    Disable_Level_2_ECU(0x03);

    public final byte code;

    ETestOperations(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static ETestOperations fromCode(byte code) {
        // Linear scan; an unknown code such as 0x00 yields null, which callers must check.
        for (ETestOperations cmd : ETestOperations.values()) {
            if (cmd.code == code)
                return cmd;
        }

        return null;
    }
}
