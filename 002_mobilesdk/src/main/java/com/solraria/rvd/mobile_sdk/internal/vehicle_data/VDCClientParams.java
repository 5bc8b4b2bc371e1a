/*
 * Holds settings for a vehicle data client connection: how often and with which command bytes a
 * session is kept alive, and whether and how often to reconnect.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

public class VDCClientParams {
    public long sessionUpholdInterval;
    public byte[] sessionUpholdCmd;
    public boolean autoReconnect;
    public long reconnectInterval;

    /**
     * The private constructor makes create() and createDefault() the only way to get an instance;
     * the chained setters are package-private, but the public fields can be set from anywhere.
     */
    private VDCClientParams() {}

    VDCClientParams sessionUpholdInterval(long ms) {
        this.sessionUpholdInterval = ms;
        return this;
    }

    VDCClientParams sessionUpholdCmd(byte[] sessionUpholdCmd) {
        this.sessionUpholdCmd = sessionUpholdCmd;
        return this;
    }

    VDCClientParams autoReconnect(boolean value) {
        this.autoReconnect = value;
        return this;
    }

    VDCClientParams reconnectInterval(long v) {
        this.reconnectInterval = v;
        return this;
    }

    public static VDCClientParams create() {
        return new VDCClientParams();
    }

    /**
     * Defaults: a keep-alive every 60000 ms using the encoded PING_DONGLE request, no automatic
     * reconnect, and a 5000 ms reconnect interval.
     */
    public static VDCClientParams createDefault() {
        return create()
            .sessionUpholdInterval(60 * 1000)
            .sessionUpholdCmd(DongleRequest.create(EDongleCommand.PING_DONGLE).data)
            .autoReconnect(false)
            .reconnectInterval(5 * 1000);
    }
}
