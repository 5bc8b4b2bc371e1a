package com.solraria.rvd.mobile_sdk;

/**
 * Representation of paired bluetooth device connected to vehicle.
 */
public interface BluetoothDongle {
    /**
     * Bluetooth dongle name.
     * @return Device name.
     */
    String getName();

    /**
     * Bluetooth dongle MAC address.
     * @return MAC Address.
     */
    String getAddress();
}
