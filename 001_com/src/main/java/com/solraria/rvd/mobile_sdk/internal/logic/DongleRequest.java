package com.solraria.rvd.mobile_sdk.internal.logic;

import android.support.annotation.CallSuper;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

/**
 * A request frame as read by create(byte[]): byte 1 is the command, byte 2 the flags, then params,
 * and the last byte is the checksum.
 */
public class DongleRequest extends DongleMessage {

    public final EFlags[] flags;

    public DongleRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean messageChecksumOk) {
        super(data, cmd, params, messageChecksumOk);
        this.flags = flags;
    }

    /**
     * Builds the frame of cmd with no flags and the given params.
     */
    public DongleRequest(EDongleCommand cmd, byte... params) {
        this(DongleCommunicationUtils.makeRequest(cmd, params), cmd, new EFlags[0], params, true);
    }

    /**
     * Parses a raw request frame; returns null for null, empty or frames under 4 bytes.
     */
    public static DongleRequest create(byte[] data) {
        if (!Utils.isNotEmpty(data) || data.length < 4)
            return null;

        // Byte 0 is skipped; fromCode may yield null for an unknown code.
        EDongleCommand cmd = EDongleCommand.fromCode(data[1]);
        EFlags[] flags = DongleCommunicationUtils.byteToFlags(data[2]);
        // Params run from byte 3 to just before the trailing checksum, e.g. a 6-byte frame gives
        // bytes 3 and 4. A 4-byte frame gives no params; shorter frames are rejected above.
        byte[] params = Arrays.copyOfRange(data, 3, data.length - 1);
        // A bad checksum does not reject the frame; it is only recorded in the flag.
        boolean messageChecksumOk = DongleCommunicationUtils.isMessageChecksumOk(data);

        return new DongleRequest(data, cmd, flags, params, messageChecksumOk);
    }

    public static DongleRequest create(EDongleCommand cmd, byte... params) {
        return create(cmd, null, params);
    }

    /**
     * Builds the frame bytes and parses them back, so the result has the same fields as a received
     * frame.
     */
    public static DongleRequest create(EDongleCommand cmd, EFlags[] flags, byte... params) {
        if (cmd != null) {
            // Commands marked unprompted are only sent by the dongle, so building them as requests
            // throws.
            if (cmd.unprompted) {
                throw new IllegalStateException("This Command is reserved as a response from the OBD Dongle and should not be sent by the client.");
            }
            return DongleRequest.create(DongleCommunicationUtils.makeRequest(cmd, flags, params));
        } else {
            // A null command yields null rather than an exception.
            return null;
        }
    }

    @CallSuper
    @Override
    public String toString() {
        return DongleCommunicationUtils.requestToString(data);
    }

}
