/*
 * Bonds the phone with one device by calling createBond and then watching bond-state broadcasts
 * until this device reaches a final state. A device that is already bonded is reported at once and
 * nothing is registered. Otherwise the receiver stays registered until BONDED or NONE arrives for
 * this device's address.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

/**
 * Bonds the phone with one Bluetooth device. The callback gets true once the device is bonded,
 * false when bonding could not start or ended without a bond.
 */
public class BTPairer {
    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("BT-Pairer");

    private final Context ctx;
    private final BluetoothDevice device;
    private final TApiCallback<Boolean> callback;

    public BTPairer(Context ctx, BluetoothDevice device, TApiCallback<Boolean> callback) {
        this.ctx = ctx;
        this.device = device;
        this.callback = callback;
    }

    public void start() {
        try {
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                callback.onSuccess(true);
                return;
            }
            // Registered before createBond, so the state change that bonding causes cannot arrive
            // before anyone is listening.
            ctx.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            logger.atDebug().log("Bonding with {}", device.getAddress());
            // createBond returns false when bonding cannot start; the receiver is removed at once
            // and the caller gets false instead of waiting.
            if (!device.createBond()) {
                ctx.unregisterReceiver(receiver);
                callback.onSuccess(false);
            }
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The broadcast is sent for every device's bond changes; only the one with this
            // device's address counts.
            if (changed == null || !device.getAddress().equals(changed.getAddress())) {
                return;
            }
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            // BONDING is an intermediate state and is skipped. A missing state extra defaults to
            // ERROR and is skipped as well.
            if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
                ctx.unregisterReceiver(this);
                callback.onSuccess(state == BluetoothDevice.BOND_BONDED);
            }
        }
    };
}
