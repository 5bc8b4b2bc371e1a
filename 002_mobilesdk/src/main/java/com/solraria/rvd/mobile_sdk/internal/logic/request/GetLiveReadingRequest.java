/*
 * Represents the get-live-reading command, whose parameter is a 2-byte reading ID. create(byte[])
 * decodes a frame, requires exactly two parameter bytes and reads them as a big-endian short. The
 * int factories build the frame from an ID. The two-argument form can also request an encrypted
 * response through EFlags.Encrypted_response_data. toString always appends the ID.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GetLiveReadingRequest extends DongleRequest {
    public final int liveReadingID;

    private GetLiveReadingRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                  boolean checksum, int liveReadingID) {
        super(data, cmd, flags, params, checksum);
        this.liveReadingID = liveReadingID;
    }

    public static GetLiveReadingRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        int liveReadingID = 0;

        if(req.params != null && req.params.length == 2){
            // Bytes 0x01 0x02 give 258. getShort is signed and sign-extends into the int, so 0xFF
            // 0xFF gives -1, not 65535.
            liveReadingID = ByteBuffer.wrap(Arrays.copyOfRange(req.params,0,2)).order(ByteOrder.BIG_ENDIAN).getShort();

        } else
            throw new RuntimeException("Expected 2 parameter bytes.");

        return new GetLiveReadingRequest(bytes, req.cmd, req.flags, req.params, req.checksum, liveReadingID);
    }

    public static GetLiveReadingRequest create(int id) {
        // Defaults to an unencrypted response.
        return GetLiveReadingRequest.create(id, false);
    }

    public static GetLiveReadingRequest create(int id, boolean encryption) {
        // Without encryption the flags argument is null. The (short) cast keeps only the low 16
        // bits, so an id of 70000 goes on the wire as 4464, while liveReadingID keeps 70000.
        DongleRequest dr = DongleRequest.create(EDongleCommand.GET_LIVE_READING, encryption ? new EFlags[] { EFlags.Encrypted_response_data } : null,
                DongleCommunicationUtils.shortToBytea((short)id));

        return new GetLiveReadingRequest(dr.data, dr.cmd, dr.flags, dr.params, true, id);
    }

    @Override
    public String toString() {
        String str = super.toString();

        // Appended whatever the params length, unlike the guarded fields in sibling request
        // classes.
        str += ",pid: " + liveReadingID;

        return str;
    }
}
