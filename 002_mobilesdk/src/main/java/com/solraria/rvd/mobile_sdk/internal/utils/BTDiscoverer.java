/*
 * Wraps classic Bluetooth discovery in one callback. start registers a receiver and (re)starts
 * discovery on the default adapter. The receiver collects each device found until the finished
 * broadcast arrives, then unregisters itself and hands over the list. Failures before discovery
 * runs go to onError and undo the registration. The device list and the started flag are never
 * reset, so each instance holds the state of one scan.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Bluetooth discovery and gives the callback every device found, once discovery has
 * finished.
 */
public class BTDiscoverer {
    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("BT-Discoverer");

    private final Context ctx;
    private final TApiCallback<List<BluetoothDevice>> callback;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Set by the STARTED broadcast. A FINISHED broadcast seen before it, such as one caused by
     * cancelDiscovery ending an earlier scan, is ignored, so the callback does not fire with an
     * empty list.
     */
    private boolean discoveryStarted;

    public BTDiscoverer(Context ctx, TApiCallback<List<BluetoothDevice>> callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onError(new IllegalStateException("Bluetooth is not available"));
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registered before discovery starts, so no broadcast belonging to this scan is missed.
        ctx.registerReceiver(receiver, filter);
        try {
            if (adapter.isDiscovering()) {
                // A scan already running is cancelled before a new one is started.
                adapter.cancelDiscovery();
            }
            if (!adapter.startDiscovery()) {
                throw new IllegalStateException("Bluetooth discovery could not be started");
            }
            logger.atDebug().log("Discovery started.");
        } catch (RuntimeException e) {
            // Unregistering here means a failed start ends with onError alone; no onSuccess can
            // follow.
            ctx.unregisterReceiver(receiver);
            callback.onError(e);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; only onReceive touches
     * devices and discoveryStarted.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice equality compares addresses, so a device reported several times
                // in one scan is listed once.
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                discoveryStarted = true;
            } else if (discoveryStarted
                    && BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                ctx.unregisterReceiver(this);
                logger.atDebug().log("Discovery finished, found: {}", devices.size());
                // The callback receives the discoverer's own list, not a copy.
                callback.onSuccess(devices);
            }
        }
    };
}
