/*
 * Parses a reply to a challenge-response authentication command and exposes its 16-byte answer.
 * create runs the shared DongleResponse.parse on the raw bytes and, only for the three success
 * codes it accepts, takes the parameter bytes as the challenge response. toString adds that answer
 * in hex to the base description.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class ChallengeResponseAuthenticationResponse extends DongleResponse {
    public final byte[] challengeResponse;

    protected ChallengeResponseAuthenticationResponse(byte[] data,
                                                      EDongleCommand cmd,
                                                      byte[] params,
                                                      boolean checksum,
                                                      EDongleResponse response,
                                                      byte[] challengeResponse) {
        super(data, cmd, params, checksum, response);
        this.challengeResponse = challengeResponse;
    }


    public static ChallengeResponseAuthenticationResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);
        // Starts as a new 16-byte array so the field is never null. For replies that do not carry
        // one of the accepted success codes, no reply bytes are copied into it.
        byte[] challengeResponse = new byte[16];

        // Any of these three codes counts as success. A success reply whose parameters are not
        // exactly 16 bytes, for example 15, throws instead of returning a partial answer.
        if(rsp.response == EDongleResponse.OK || rsp.response == EDongleResponse.Bootloader_P_OK || rsp.response == EDongleResponse.BOOTLOADER_S_OK) {
            if(rsp.params.length == 16) {
                // After this assignment, challengeResponse is the same array object as rsp.params.
                challengeResponse = rsp.params;
            }
            else
            {
                throw new RuntimeException("Challenge Response length should be 16 bytes");
            }
        }

        return new ChallengeResponseAuthenticationResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, challengeResponse);
    }


    @Override
    public String toString() {
        String str = super.toString();
        if (Utils.isNotEmpty(challengeResponse)) {
            str += ", Challenge Response: " + DongleCommunicationUtils.ubyteToHexStr(challengeResponse);
        }
        return str;
    }
}
