/*
 * Wraps a parsed dongle frame whose payload is one text value (a serial number, Bluetooth MAC
 * address or VIN), decoding it in create and masking it when the object is printed. create parses
 * the raw bytes through DongleResponse.parse, picks out the string, then rebuilds the object from
 * the parsed parts plus that string.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class GetStringResponse extends DongleResponse {

    public final String string;

    protected GetStringResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, String string) {
        super(data, cmd, params, checksum, response);
        this.string = string;
    }

    public static GetStringResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        // Stays empty for any other command, a failed response or a frame with no params, so
        // callers never get null here.
        String string ="";
        // A serial number is accepted through isOkResponse, while a MAC address or VIN needs the
        // response to equal OK exactly; in every case params must hold at least one byte.
        if (((rsp.cmd == EDongleCommand.GET_SERIAL_NUMBER && DongleCommunicationUtils.isOkResponse(rsp)) ||
           ((rsp.cmd == EDongleCommand.GET_BLUETOOTH_MAC_ADDRESS || rsp.cmd == EDongleCommand.GET_VIN) && rsp.response == EDongleResponse.OK)) &&
                rsp.params != null && rsp.params.length > 0) {
            string = DongleCommunicationUtils.byteaToAsciiString(rsp.params, true);
        }

        return new GetStringResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, string);
    }

    public String toString() {
        String str = super.toString();

        // Potentially sensitive information could be shown in a log if this response object is added to a
        // log.  Therefore we mask the value on toString.
        switch(cmd) {
            case GET_VIN:
                str += ", VIN: " + Utils.mask(string);
                break;
            case GET_BLUETOOTH_MAC_ADDRESS:
                str += ", Bluetooth MAC address: " + Utils.mask(string);
                break;
            case GET_SERIAL_NUMBER:
                str += ", Serial number: " + Utils.mask(string);
                break;
        }

        return str;
    }

}
