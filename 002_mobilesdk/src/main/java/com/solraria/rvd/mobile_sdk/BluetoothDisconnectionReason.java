package com.solraria.rvd.mobile_sdk;

/** Reason of disconnection from Bluetooth */
public enum BluetoothDisconnectionReason {
    /** Bluetooth can't connect to dongle. Check if device is in range, or turned on. */
    CANT_CONNECT_TO_DONGLE,
    /** Dongle is not responding. Check flow connection or dongle itself. */
    CONNECTION_WITH_DONGLE_LOST
}
