/*
 * Holds the pieces of one dongle frame that its subclasses have already split out and checked. The
 * fields are final, so a message never changes after it is built.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

/**
 * Common part of a dongle frame, as built and read by DongleCommunicationUtils:
 * [length, command, flags (request) or response code (response), params..., checksum].
 */
public abstract class DongleMessage {

    /**
     * The whole frame, length byte and checksum included.
     */
    public final byte[] data;
    public final EDongleCommand cmd;
    /**
     * The bytes between the header and the checksum.
     */
    public final byte[] params;
    /**
     * True when the last byte equals the checksum of the bytes before it.
     */
    public final boolean checksum;

    /**
     * Stores both arrays by reference without copying, so the caller must not change them
     * afterwards.
     */
    protected DongleMessage(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum) {
        this.data = data;
        this.cmd = cmd;
        this.params = params;
        this.checksum = checksum;
    }
}
