package com.solraria.rvd.mobile_sdk;

/**
 * Minimal device view passed in Bluetooth events.
 */
public interface IBluetoothDevice {

    /**
     * Gets device name
     *
     * @return the name of the device
     */
    String getName();

    /**
     * Gets device address
     *
     * @return the address of the device
     */
    String getAddress();
}
