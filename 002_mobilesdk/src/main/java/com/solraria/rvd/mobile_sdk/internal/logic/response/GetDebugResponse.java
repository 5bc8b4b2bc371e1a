/*
 * Extracts debug bytes from a dongle reply. create parses the frame with DongleResponse.parse and
 * exposes the parameters as debugData only when the response code is OK; otherwise debugData is
 * null.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

public class GetDebugResponse extends DongleResponse {
    public final byte[] debugData;

    protected GetDebugResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response,
                               byte[] debugData) {
        super(data, cmd, params, checksum, response);
        this.debugData = debugData;
    }

    public static GetDebugResponse create(byte[] bytes) {

        DongleResponse rsp = DongleResponse.parse(bytes);
        byte[] debugData = null;

        if(rsp.response == EDongleResponse.OK) {
            // Same array object as rsp.params; no copy is made.
            debugData = rsp.params;
        }

        return new GetDebugResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, debugData);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (Utils.isNotEmpty(debugData)) {
            // Arrays.toString prints signed decimal values, so a byte 0xFF appears as -1.
            str += ", Data: " + Arrays.toString(debugData);
        }
        return str;
    }
}
