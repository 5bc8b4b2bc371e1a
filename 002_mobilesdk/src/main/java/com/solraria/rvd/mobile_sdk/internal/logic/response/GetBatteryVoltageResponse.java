/*
 * Decodes the reply to a battery-voltage request into volts. create parses the frame with
 * DongleResponse.parse. When DongleCommunicationUtils.isOkResponse accepts it, create requires
 * exactly two parameter bytes, reads them as a 16-bit short and divides by ten.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class GetBatteryVoltageResponse extends DongleResponse {
    public final float voltage;

    protected GetBatteryVoltageResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, float voltage) {
        super(data, cmd, params, checksum, response);
        this.voltage = voltage;
    }

    public static GetBatteryVoltageResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);
        // Stays 0 for replies that are not accepted as OK.
        float voltage = 0;
        if(DongleCommunicationUtils.isOkResponse(rsp)) {
            if(rsp.params != null && rsp.params.length == 2) {
                short rawValue = DongleCommunicationUtils.byteaToShort(rsp.params, 0);
                // The value is in tenths of a volt, so a raw value of 125 gives 12.5. The short is
                // signed, so a negative raw value yields a negative voltage.
                voltage = rawValue / 10f;
            } else {
                throw new RuntimeException("Expected 2 parameter bytes.");
            }
        }

        return new GetBatteryVoltageResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, voltage);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // Prints the voltage whenever two parameters are present, without checking the response
        // code.
        if(params != null && params.length == 2) {
            str += ", Voltage: " + voltage;
        }
        return str;
    }
}
