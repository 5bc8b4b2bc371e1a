/*
 * Splits a raw dongle response frame into its command, response code, params and checksum state,
 * and builds such frames from parts. parse reads the command from byte 1, the code from byte 2
 * unless the command is NAK, and params up to the last byte. create serializes through
 * makeResponse and then runs parse, so built frames and received frames share one path.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import android.support.annotation.CallSuper;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

/**
 * Parses an OBD Dongle Response into its main subcomponents.
 */
public class DongleResponse extends DongleMessage {

    /**
     * Null for NAK frames, which carry no code byte, and whenever fromCode finds no constant for
     * byte 2.
     */
    public final EDongleResponse response;

    public DongleResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean messageChecksumOk, EDongleResponse response) {
        super(data, cmd, params, messageChecksumOk);
        this.response = response;
    }

    /**
     * The frame must be at least 4 bytes long: parse returns null for shorter or empty input, and
     * the private copy constructor below then dereferences that null.
     */
    public DongleResponse(byte[] responseBytes) {
        this(parse(responseBytes));
    }

    private DongleResponse(DongleResponse rsp) {
        this(rsp.data, rsp.cmd, rsp.params, rsp.checksum, rsp.response);
    }

    /**
     * The params as a trimmed ASCII string, or null when there are none.
     */
    public static String stringFromResponseParams(DongleResponse rsp) {
        return Utils.isNotEmpty(rsp.params) ? DongleCommunicationUtils.byteaToAsciiString(rsp.params, true) : null;
    }

    public static DongleResponse parse(byte[] data) {
        // Four bytes is the shortest frame this layout allows: bytes 0 to 2 plus the final byte,
        // which is kept out of params.
        if (!Utils.isNotEmpty(data) || data.length < 4)
            return null;

        EDongleCommand cmd = EDongleCommand.fromCode(data[1]);
        EDongleResponse code = null;

        int paramsOffset;

        // A NAK carries no response code byte, so its params start one byte earlier
        if (cmd == EDongleCommand.NAK) {
            paramsOffset = 2;
        } else {
            code = EDongleResponse.fromCode(data[2]);
            paramsOffset = 3;
        }

        // For example, a 6-byte frame yields params from bytes 3 and 4, or from bytes 2 to 4 for a
        // NAK; a 4-byte non-NAK frame yields an empty array.
        byte[] params = Arrays.copyOfRange(data, paramsOffset, data.length - 1);

        boolean messageChecksumOk = DongleCommunicationUtils.isMessageChecksumOk(data);

        return new DongleResponse(data, cmd, params, messageChecksumOk, code);
    }

    public static DongleResponse create(EDongleCommand cmd,
                                        EDongleResponse code,
                                        byte... params) {
        if (cmd != null) {
            byte[] responseBytes = DongleCommunicationUtils.makeResponse(cmd, code, params);

            return DongleResponse.parse(responseBytes);
        } else {
            return null;
        }
    }

    @CallSuper
    @Override
    public String toString() {
        // Prints "null" for NAK frames, whose response field is never set.
        String cmdName = (response != null) ? response.name() : "null";
        return "Code: " + cmdName + " Body: " + DongleCommunicationUtils.responseToString(data) + " on command: " + cmd;
    }

}
