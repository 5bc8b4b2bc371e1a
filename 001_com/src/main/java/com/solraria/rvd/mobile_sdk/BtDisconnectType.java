package com.solraria.rvd.mobile_sdk;

/**
 * Describes reason of Bluetooth disconnection
 */
public enum BtDisconnectType {
    /**
     * Separates a connection never made from one lost after it was made.
     */
    CONNECTION_FAILED, // SDK was unable to establish Bluetooth connection
    CONNECTION_LOST // Bluetooth connection was lost
}
