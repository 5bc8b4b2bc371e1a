/*
 * Identifies products by int codes rather than bytes, since 0xB007 does not fit in a byte, so this
 * enum does not implement HasByteCode. It offers an exact lookup and a bitmask decoder.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public enum EProductId {
    Continental_LCP_Bluetooth_OBD_Dongle_Application(0x00C0),
    Bootloader(0xB007);

    public final int code;

    EProductId(int code) {
        this.code = code;
    }

    public static EProductId fromCode(int code) {
        for (EProductId cmd : EProductId.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Adds each constant that shares any bit with value. For example, 0x0040 gives the 0x00C0
     * product, 0x0001 gives Bootloader, and 0 gives an empty array.
     */
    public static EProductId[] fromBits(int value) {
        EProductId[] ret = new EProductId[0];
        for (EProductId cmd : EProductId.values()) {
            if ((value & cmd.code) > 0) {
                ret = Utils.concatArray(ret, cmd);
            }
        }
        return ret;
    }
}
