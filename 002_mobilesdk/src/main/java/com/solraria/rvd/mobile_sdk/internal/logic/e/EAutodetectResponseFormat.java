/*
 * Maps the four autodetect result bytes, 0x01 to 0x04, to constants whose byte comes back from
 * getCode. fromCode hands the reverse lookup to the shared HasByteCode.fromCode helper, passing
 * this class.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EAutodetectResponseFormat implements HasByteCode {
    ECU_found(0x01),
    Server_Lookup(0x02),
    User_Input_Step(0x03),
    No_ECU_found(0x04),
    ; //don't remove me


    public final byte code;

    EAutodetectResponseFormat(int code) {
        this.code = (byte) code;
    }

    public static EAutodetectResponseFormat fromCode(byte code) {
        return HasByteCode.fromCode(EAutodetectResponseFormat.class, code);
    }

    @Override
    public byte getCode() {
        return code;
    }
}
