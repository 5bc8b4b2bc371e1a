/*
 * Gives the license state as Invalid 0x00, Valid 0x01 or Unverifiable 0x02.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ELicenseCurrentStatus implements HasByteCode {
    Invalid(0x00),
    Valid(0x01),
    Unverifiable(0x02),
    ; //don't remove me


    public final byte code;

    ELicenseCurrentStatus(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Returns null for codes outside 0x00 to 0x02, so a null result is distinct from Invalid.
     */
    public static ELicenseCurrentStatus fromCode(byte code) {
        for (ELicenseCurrentStatus cmd : ELicenseCurrentStatus.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
