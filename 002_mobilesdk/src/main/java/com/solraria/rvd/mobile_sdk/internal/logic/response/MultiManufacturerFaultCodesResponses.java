/*
 * Wraps several raw dongle replies to a multi-manufacturer fault code request in one response and
 * keeps every raw byte array in mResponses. The base header fields come from parsing only the
 * first reply.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.List;

public class MultiManufacturerFaultCodesResponses extends DongleResponse {
    public final List<byte[]> mResponses;

    private MultiManufacturerFaultCodesResponses(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, List<byte[]> responses) {
        super(data, cmd, params, checksum, response);
        mResponses = responses;
    }
    public static MultiManufacturerFaultCodesResponses create(@NonNull List<byte[]> responses){
        // The list must hold at least one reply, since get(0) throws on an empty list; later
        // replies are kept raw and are not parsed.
        DongleResponse r1 = DongleResponse.parse(responses.get(0));
        return new MultiManufacturerFaultCodesResponses(r1.data, r1.cmd, r1.params, r1.checksum, r1.response, responses);
    }

    @Override
    public String toString() {
        super.toString();
        // The text lists each stored reply as hex on its own line, or Empty when Utils.isNotEmpty
        // rejects the list, and leaves out the base class text.
        String temp = "";
        if(Utils.isNotEmpty(mResponses)) {
            for (byte[] ba : mResponses) {
                temp += "Response: ";
                temp += DongleCommunicationUtils.ubyteToHexStr(ba);
                temp+="\n";
            }

        }else {
            temp += "Empty";
        }
        return temp;
    }
}
