/*
 * Carries a text log message sent by the dongle, or one built locally with make. create parses the
 * frame and decodes the params to ASCII text. make encodes a message into params, builds a frame
 * through DongleResponse.create with an OK response, and keeps the original string. toString shows
 * encrypted messages as Base64 and plain ones as text.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

/**
 * Response to {@link EDongleCommand#LOGGING_MESSAGE_UN_ENCRYPTED}
 * and {@link EDongleCommand#LOGGING_MESSAGE_ENCRYPTED}.
 */
public class LoggingMessageResponse extends DongleResponse {

    public final String loggingData;

    protected LoggingMessageResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, String loggingData) {
        super(data, cmd, params, checksum, response);
        this.loggingData = loggingData;
    }

    public static LoggingMessageResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        // Stays empty for non-OK replies; an OK reply without params throws.
        String loggingData = "";
        if (rsp.response == EDongleResponse.OK) {
            if (rsp.params != null && rsp.params.length > 0) {
                loggingData = DongleCommunicationUtils.byteaToAsciiString(rsp.params, true);
            } else {
                throw new RuntimeException("No parameters.");
            }
        }

        return new LoggingMessageResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, loggingData);
    }

    public static LoggingMessageResponse make(boolean encrypted, String message) {
        byte[] params = DongleCommunicationUtils.asciiStringToBytea(message);

        // The flag chooses between the two logging commands; the built frame is always marked OK.
        DongleResponse r = DongleResponse.create(encrypted ? EDongleCommand.LOGGING_MESSAGE_ENCRYPTED : EDongleCommand.LOGGING_MESSAGE_UN_ENCRYPTED, EDongleResponse.OK, params);
        // loggingData takes the given message directly rather than being decoded back from params.
        return new LoggingMessageResponse(r.data, r.cmd, r.params, r.checksum, r.response, message);
    }

    public String toString() {
        String str = super.toString();
        if (cmd != null) {
            switch (cmd) {
                case LOGGING_MESSAGE_ENCRYPTED:
                    // getBytes with a charset name declares UnsupportedEncodingException; if it is
                    // thrown, the trace is printed and no logging data is appended.
                    try {
                        str += ", Encrypted logging data: " + AndroidUtils.base64_encode(loggingData.getBytes("ASCII"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGGING_MESSAGE_UN_ENCRYPTED:
                    str += ", Un-encrypted logging data: " + loggingData;
                    break;
            }
        }
        return str;
    }

}
