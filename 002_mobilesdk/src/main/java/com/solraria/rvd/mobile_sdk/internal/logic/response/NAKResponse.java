/*
 * Represents a dongle's negative acknowledgement, whose parameter bytes are the command bytes the
 * dongle rejected.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class NAKResponse extends DongleResponse {
    public final byte[] commandBytes;

    protected NAKResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, byte[] commandBytes) {
        super(data, cmd, params, checksum, response);
        this.commandBytes = commandBytes;
    }

    public static NAKResponse create(byte[] bytes){
        DongleResponse rsp = DongleResponse.parse(bytes);
        // A NAK without parameter bytes is refused. The reply code passed on is null rather than
        // rsp.response, and the same params array is stored both as params and as commandBytes.
        if(rsp.params.length>0){
            return new NAKResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, null, rsp.params);
        }else {
            throw new RuntimeException("No parameters");
        }
    }

    @Override
    public String toString() {
        String ret = super.toString();
        // The rejected bytes are shown in hex after the base text.
        ret += ", Invalid command bytes: "+ DongleCommunicationUtils.ubyteToHexStr(commandBytes);
        return ret;
    }
}
