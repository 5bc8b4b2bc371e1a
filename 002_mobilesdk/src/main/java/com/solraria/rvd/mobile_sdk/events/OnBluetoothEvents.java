package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

/**
 * These are the callbacks for BLUETOOTH events.
 */
public interface OnBluetoothEvents {

    /**
     * Called when Bluetooth was turned on.
     */
    default void onBluetoothOn() {
    }

    /**
     * Called when Bluetooth was turned off.
     */
    default void onBluetoothOff() {
    }

    /**
     * Called when new phone devices discovered requiring pairing (e.g. new dongle).
     *
     * @param devices available for pairing.
     */
    default void onBluetoothPairTo(final BluetoothDongle[] devices) {
    }

    /**
     * Called when pairing was started.
     */
    default void onBluetoothPairingStarted() {
    }

    /**
     * Called when pairing was stopped.
     */
    default void onBluetoothPairingFinished() {
    }

    /**
     * Called when pairing error occurred.
     *
     * @param error  describing reason.
     */
    default void onBluetoothPairingError(final SDKException error) {
    }

    /**
     * Called when new phone devices discovered requiring connecting (e.g. new dongle).
     *
     * @param devicesAvailableForConnection available for connecting.
     */
    default void onBluetoothConnectTo(final BluetoothDongle[] devicesAvailableForConnection) {
    }
}
