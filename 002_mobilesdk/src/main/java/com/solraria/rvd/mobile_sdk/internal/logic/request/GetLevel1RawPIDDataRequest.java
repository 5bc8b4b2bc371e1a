/*
 * Represents the get-level-1-raw-PID-data command, whose parameter is one PID byte. create(byte[])
 * reads the PID from a one-byte params block and does not throw on any other length. create(byte)
 * packs the PID as the only parameter.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;

public class GetLevel1RawPIDDataRequest extends DongleRequest {
    public final byte pid;

    private GetLevel1RawPIDDataRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum, byte pid) {
        super(data, cmd, flags, params, checksum);

        this.pid = pid;
    }

    public static GetLevel1RawPIDDataRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        // The PID stays 0x00 when params are null or not exactly one byte, so a pid of 0 alone
        // cannot tell a missing parameter from PID zero.
        byte pid = 0x00;

        if (req.params != null && req.params.length == 1) {
            pid = req.params[0];
        }

        return new GetLevel1RawPIDDataRequest(bytes, req.cmd, req.flags, req.params, req.checksum, pid);
    }

    public static GetLevel1RawPIDDataRequest create(byte pid) {
        DongleRequest dr = DongleRequest.create(EDongleCommand.GET_LEVEL_1_RAW_PID_DATA, new byte[] { pid });

        return new GetLevel1RawPIDDataRequest(dr.data, dr.cmd, dr.flags, dr.params, true, pid);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (this.params != null && this.params.length == 1) {
            // The byte prints as a signed value, so PID 0x80 shows as -128.
            str += ", PID: " + pid;
        }
        return str;
    }
}
