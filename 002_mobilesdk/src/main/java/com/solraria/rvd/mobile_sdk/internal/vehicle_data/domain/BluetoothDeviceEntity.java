/*
 * Mutable holder that lets the SDK pass a dongle's name and address as a BluetoothDongle; both
 * stay null until the setters run, and toString shows both for logs.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;

/**
 * A dongle's Bluetooth name and MAC address.
 */
public class BluetoothDeviceEntity implements BluetoothDongle {
    private String name;
    private String address;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "BluetoothDeviceEntity{name='" + name + "', address='" + address + "'}";
    }
}
