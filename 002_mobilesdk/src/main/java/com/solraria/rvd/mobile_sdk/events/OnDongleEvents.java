package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.BluetoothDisconnectionReason;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;

/**
 * These are the callbacks for DONGLE events.
 */
public interface OnDongleEvents {

    /**
     * Called when dongle was disconnected.
     *
     * @param reason  disconnection reason.
     */
    default void onDongleDisconnected(final BluetoothDisconnectionReason reason) {
    }

    /**
     * Called when trying to connect to dongle.
     *
     * @param toBluetoothDevice target dongle.
     */
    default void onDongleConnecting(final BluetoothDongle toBluetoothDevice) {
    }

    /**
     * Called when dongle was connected.
     *
     * @param toBluetoothDevice target dongle.
     */
    default void onDongleConnected(final BluetoothDongle toBluetoothDevice) {
    }

    /**
     * Called when dongle was configured.
     */
    default void onDongleConfigured() {
    }

    /**
     * Called when connected dongle needs to be configured.
     *
     * @param notFirstBinding <code>TRUE</code> if binding was previously successful, but it has to be
     *                     re-run, otherwise <code>FALSE</code>.
     */
    default void onDongleNotConfigured(final Boolean notFirstBinding) {
    }
}
