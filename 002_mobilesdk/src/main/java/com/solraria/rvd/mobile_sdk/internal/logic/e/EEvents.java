/*
 * Names single-bit event flags and tests the first parameter byte of a dongle response for the
 * movement and reboot bits. fromCode matches only one flag at a time, whereas the two tests read
 * bits out of a combined byte.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public enum EEvents implements HasByteCode {
    REBOOTED(0b00000001),
    STOPPED_MOVING(0b01000000),
    STARTED_MOVING(0b10000000),
    ; //don't remove me


    public final byte code;

    EEvents(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static EEvents fromCode(byte code) {
        for (EEvents cmd : EEvents.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Returns false for a null response, a non-OK status or empty params. Otherwise it masks
     * params[0] with STARTED_MOVING after widening both through ubyteToShort. STARTED_MOVING's
     * byte is -128, and a raw signed AND would give -128 and fail the > 0 test. For example,
     * params[0] of 0xC0 counts as moving.
     */
    public static boolean isVehicleMoving(DongleResponse response) {
        return response != null
                && response.response == EDongleResponse.OK
                && Utils.isNotEmpty(response.params)
                && (DongleCommunicationUtils.ubyteToShort(response.params[0]) & DongleCommunicationUtils.ubyteToShort(STARTED_MOVING.code)) > 0;
    }

    /**
     * Uses the same guards as isVehicleMoving but tests bit 0x01; for example, 0x41 reports a
     * reboot.
     */
    public static boolean isDeviceWasRebooted(DongleResponse response) {
        return response != null
                && response.response == EDongleResponse.OK
                && Utils.isNotEmpty(response.params)
                && (DongleCommunicationUtils.ubyteToShort(response.params[0]) & DongleCommunicationUtils.ubyteToShort(REBOOTED.code)) > 0;
    }
}
