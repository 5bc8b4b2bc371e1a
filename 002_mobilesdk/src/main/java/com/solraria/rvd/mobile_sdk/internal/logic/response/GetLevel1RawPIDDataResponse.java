/*
 * Parses a dongle reply for a raw level-1 PID reading into a PID byte, an ECU byte and a long data
 * value. create runs DongleResponse.parse first and decodes the parameters only when the status is
 * OK. A non-OK reply keeps all three fields at zero, and an OK reply without exactly six parameter
 * bytes throws a RuntimeException.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class GetLevel1RawPIDDataResponse extends DongleResponse {
    public final byte pid;
    public final byte ecu;
    /**
     * Built by byteaToLong from the parameter bytes starting at index 2, after the PID and ECU
     * bytes.
     */
    public final long pidData;

    protected GetLevel1RawPIDDataResponse(byte[] bytes, EDongleCommand cmd, byte[] params, boolean checksum,
                                          EDongleResponse response, byte pid, byte ecu, long pidData) {
        super(bytes, cmd, params, checksum, response);
        this.pid = pid;
        this.ecu = ecu;
        this.pidData = pidData;
    }

    public static GetLevel1RawPIDDataResponse create(byte[] responseBytes) {
        DongleResponse rsp = DongleResponse.parse(responseBytes);
        byte pid = 0;
        byte ecu = 0;
        long pidData = 0;
        if(rsp.response == EDongleResponse.OK) {
            if (rsp.response == EDongleResponse.OK) {
                // The length must be exactly 6, so an OK reply with null, shorter or longer params
                // fails here rather than being decoded partially.
                if (rsp.params != null && rsp.params.length == 6) {
                    pid = rsp.params[0];
                    ecu = rsp.params[1];
                    pidData = DongleCommunicationUtils.byteaToLong(rsp.params, 2);
                } else throw new RuntimeException("Expected 6 parameter bytes");
            }
        }
        return new GetLevel1RawPIDDataResponse(responseBytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, pid, ecu, pidData);
    }

    @Override public String toString() {
        String result = super.toString();
        // The fields are printed only when at least six parameter bytes exist, so a non-OK reply
        // with that many params still prints the default zeros.
        if(params != null && params.length > 5) {
            result += ", PID: " + pid;
            result += ", ECU: " + ecu;
            result += ", Data: " + pidData;
        }
        return result;
    }
}
