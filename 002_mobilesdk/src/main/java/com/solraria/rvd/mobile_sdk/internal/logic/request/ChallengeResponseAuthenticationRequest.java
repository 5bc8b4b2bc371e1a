/*
 * Represents the challenge-response authentication command, whose only parameter is a 32-byte
 * nonce. create decodes a received frame through DongleRequest.create and accepts it only when the
 * params are exactly 32 bytes. parse goes the other way and builds the command frame from a nonce
 * supplied by the caller. Both keep the nonce in its own field next to the inherited params, so
 * toString can print it in hex.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class ChallengeResponseAuthenticationRequest extends DongleRequest {
    public final byte[] nonce;

    private ChallengeResponseAuthenticationRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                                   boolean checksum, byte[] nonce) {
        super(data, cmd, flags, params, checksum);
        this.nonce = nonce;
    }

    public static ChallengeResponseAuthenticationRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        byte[] nonce = new byte[32];
        // Any other length throws, including null params or a 16-byte block, and nothing is padded
        // or truncated. On success the nonce becomes the same array as params.
        if (req.params != null && req.params.length == 32) {
            nonce = req.params;
        } else {
            throw new RuntimeException("Nonce length should be 32 bytes");
        }

        return new ChallengeResponseAuthenticationRequest(bytes, req.cmd, req.flags, req.params, req.checksum, nonce);
    }

    public static ChallengeResponseAuthenticationRequest parse(byte[] nonce) {
        DongleRequest dr = DongleRequest.create(EDongleCommand.CHALLENGE_RESPONSE_AUTHENTICATION, nonce);
        // Passes true as the checksum flag for frames built here, while create copies the flag
        // decoded from the received bytes.
        return new ChallengeResponseAuthenticationRequest(dr.data, dr.cmd, dr.flags, dr.params, true, nonce);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // The hex nonce is appended only when Utils.isNotEmpty accepts the array.
        if (Utils.isNotEmpty(nonce)) {
            str += ", Nonce: " + DongleCommunicationUtils.ubyteToHexStr(nonce);
        }
        return str;
    }
}
