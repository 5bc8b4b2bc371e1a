/*
 * Wraps an Android BluetoothDevice as a BluetoothDeviceEntity, reading its name and address once
 * when constructed and keeping the device itself for later use.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.BluetoothDeviceEntity;

public class BluetoothDeviceImpl extends BluetoothDeviceEntity {
    public final BluetoothDevice device;

    public BluetoothDeviceImpl(@NonNull BluetoothDevice device) {
        this.device = device;

        setName(device.getName());
        setAddress(device.getAddress());
    }
}
