/*
 * Numbers the steps of a firmware update by one-byte codes 0x01 to 0x09, reserved slots included,
 * and maps a code back to its step.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EUpdateOperation implements HasByteCode {
    Reboot(0x01),
    Prepare_For_Reflash(0x02),
    Erase_Application_Area(0x03),
    Reserved_1(0x04),
    Reserved_2(0x05),
    Download_Image_Block(0x06),
    Reserved_3(0x07),
    Reserved(0x08),
    Finish_Download_Operation(0x09);

    public final byte code;

    EUpdateOperation(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static EUpdateOperation fromCode(byte code) {
        // Scans all nine constants; a code outside 0x01..0x09 returns null.
        for (EUpdateOperation cmd : EUpdateOperation.values()) {
            if (cmd.code == code)
                return cmd;
        }

        return null;
    }
}
