/*
 * Represents the level-2 dynamic SSLI command, whose parameters carry an encrypted payload.
 * create(String) Base64-decodes the caller's text and sends the raw bytes as params.
 * create(byte[]) decodes a frame and turns the params into an ASCII string. The two directions
 * therefore fill encryptedPayload differently: it holds the original Base64 text in one and the
 * ASCII rendering of the raw bytes in the other.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class Level2DynamicSSLIRequest extends DongleRequest {
    public final String encryptedPayload;

    private Level2DynamicSSLIRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                    boolean checksum, String encryptedPayload) {
        super(data, cmd, flags, params, checksum);
        this.encryptedPayload = encryptedPayload;
    }

    public static Level2DynamicSSLIRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        String encryptedPayload = null;

        // Null or empty params, as judged by Utils.isNotEmpty, throw instead of yielding an empty
        // payload.
        if(Utils.isNotEmpty(req.params)){
            encryptedPayload = DongleCommunicationUtils.byteaToAsciiString(req.params);
        } else{
            throw new RuntimeException("Empty parameters.");
        }

        return new Level2DynamicSSLIRequest(bytes, req.cmd, req.flags, req.params, req.checksum, encryptedPayload);
    }

    public static Level2DynamicSSLIRequest create(String encryptedPayload) {
        // The field keeps the Base64 text, while the frame params hold the decoded bytes.
        byte[] encryptedPayloadBytes = AndroidUtils.base64_decode(encryptedPayload);
        DongleRequest dr = DongleRequest.create(EDongleCommand.LEVEL_2_DYNAMIC_SSLI, encryptedPayloadBytes);

        return new Level2DynamicSSLIRequest(dr.data, dr.cmd, dr.flags, dr.params, true, encryptedPayload);
    }

    @Override
    public String toString() {
        return super.toString()
                + " ecryptedPayload:" + this.encryptedPayload;
    }
}
