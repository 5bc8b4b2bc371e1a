/*
 * Represents the get-power-related-parameters command, whose single parameter byte selects a power
 * setting. create(byte[]) decodes a frame, requires exactly one parameter byte and maps it through
 * EPowerSettingID.fromCode. create(EPowerSettingID) writes the setting's code as that byte, which
 * gives the one-byte layout the parser and toString check for. The decoded setting is kept in
 * powerSettingID for display.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPowerSettingID;

public class GetPowerRelatedParametersRequest extends DongleRequest {
    public final EPowerSettingID powerSettingID;

    private GetPowerRelatedParametersRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                             boolean checksum, EPowerSettingID powerSettingID) {
        super(data, cmd, flags, params, checksum);
        this.powerSettingID = powerSettingID;
    }

    public static GetPowerRelatedParametersRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        EPowerSettingID powerSettingID = null;

        if(req.params != null && req.params.length == 1){
            // Null, empty or longer params throw before any lookup. An unknown code is handled by
            // EPowerSettingID.fromCode, not here.
            powerSettingID = EPowerSettingID.fromCode(req.params[0]);
        } else
            throw new RuntimeException("Expected 1 parameter byte.");

        return new GetPowerRelatedParametersRequest(bytes, req.cmd, req.flags, req.params,
                req.checksum, powerSettingID);
    }

    /**
     * A null powerSettingID fails when its code is read for the parameter array.
     */
    public static GetPowerRelatedParametersRequest create(EPowerSettingID powerSettingID) {
        // Encodes the code as a single byte, as the parser and toString expect.
        DongleRequest dr = DongleRequest.create(EDongleCommand.GET_POWER_RELATED_PARAMETERS,
                new byte[]{powerSettingID.code});
        return new GetPowerRelatedParametersRequest(dr.data, dr.cmd, dr.flags, dr.params,
                true, powerSettingID);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (this.params != null && this.params.length == 1) {
            // Example output suffix: ", Get X setting", where X is the setting's string form.
            str += ", Get " + powerSettingID + " setting";
        }
        return str;
    }
}
