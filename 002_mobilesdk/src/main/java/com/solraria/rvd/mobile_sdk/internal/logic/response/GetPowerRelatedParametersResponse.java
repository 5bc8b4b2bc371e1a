/*
 * Parses a power-related-parameters reply into one short setting. An OK reply must carry exactly
 * two parameter bytes, which byteaToShort turns into the setting; any other length throws. A
 * non-OK reply leaves the setting at 0.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class GetPowerRelatedParametersResponse extends DongleResponse {
    public final short setting;

    protected GetPowerRelatedParametersResponse(byte[] bytes,
                                                EDongleCommand cmd,
                                                byte[] params,
                                                boolean checksum,
                                                EDongleResponse response,
                                                short setting) {
        super(bytes, cmd, params, checksum, response);
        this.setting = setting;
    }

    public static GetPowerRelatedParametersResponse create(byte[] responseBytes) {
        short setting = 0;
        DongleResponse rsp = DongleResponse.parse(responseBytes);
        if(rsp.response == EDongleResponse.OK) {
            if(rsp.params.length == 2) {
                setting = DongleCommunicationUtils.byteaToShort(rsp.params, 0);
            } else throw new RuntimeException("Expected 2 parameter bytes.");
        }
        return new GetPowerRelatedParametersResponse(responseBytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, setting);
    }
    @Override public String toString() {
        String result = super.toString();
        // A non-OK reply that still has two parameter bytes prints its setting as 0.
        if(params.length == 2) {
            result += ", Setting: " + setting;
        }
        return result;
    }
}
