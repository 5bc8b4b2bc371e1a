/*
 * Decodes a dongle's reply to a firmware update step. When the reply code is one of the two
 * bootloader OK codes, the first parameter byte holds a further response code, which
 * EDongleResponse.fromCode maps into bootloaderResponseCode. Otherwise that field stays null.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;

public class UpdateFirmwareResponse  extends DongleResponse{
    public final EDongleResponse bootloaderResponseCode;

    public UpdateFirmwareResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, EDongleResponse bootloaderResponseCode) {
        super(data, cmd, params, checksum, response);
        this.bootloaderResponseCode = bootloaderResponseCode;
    }

    public static UpdateFirmwareResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);
        EDongleResponse bootloaderResponseCode = null;
        if(rsp.response == EDongleResponse.Bootloader_P_OK || rsp.response == EDongleResponse.BOOTLOADER_S_OK){
            // A bootloader OK reply must carry at least that one code byte.
            if(rsp.params==null || rsp.params.length<1){
                throw new RuntimeException("Wrong number of parameters");
            }else {
                bootloaderResponseCode=EDongleResponse.fromCode(rsp.params[0]);
            }
        }
        return new UpdateFirmwareResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, bootloaderResponseCode);
    }
    @Override
    public String toString() {
        String ret = super.toString();
        // Only the Bootloader_P_OK case appends the inner code; a BOOTLOADER_S_OK reply prints
        // just the base text.
        if(response == EDongleResponse.Bootloader_P_OK){
            ret += ", Response: "+bootloaderResponseCode.name();
        }
        return ret;
    }
}
