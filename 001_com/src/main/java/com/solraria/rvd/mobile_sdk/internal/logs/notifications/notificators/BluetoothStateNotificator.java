/*
 * Reports Bluetooth on and off through the dispatcher. onStart registers a receiver for adapter
 * state changes that posts BLUETOOTH_ON or BLUETOOTH_OFF when the adapter settles in those states,
 * and onStop unregisters it. postCurrentState posts the present state on demand, read through
 * isBluetoothOn.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;

public class BluetoothStateNotificator extends AbstractStateNotificator {

    private static final String TAG = "SDK";

    private BTBroadcastReceiver btBroadcastReceiver;

    /**
     * Null on a device without a Bluetooth adapter; isBluetoothOn then reports off.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private BluetoothStateNotificator(Context ctx, EventDispatcher controller) {
        super(ctx, controller);
    }

    public static BluetoothStateNotificator create(Context ctx, EventDispatcher controller) {
        return new BluetoothStateNotificator(ctx, controller);
    }

    @Override
    public void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        btBroadcastReceiver = new BTBroadcastReceiver();
        // Each call registers a new receiver and replaces btBroadcastReceiver, and onStop
        // unregisters only the receiver held at that time.
        mCtx.registerReceiver(btBroadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Covers onStop called before any onStart.
        if (btBroadcastReceiver != null) {
            mCtx.unregisterReceiver(btBroadcastReceiver);
        }
    }

    @Override
    public void postCurrentState() {
        final IEventsInterface.Event state = isBluetoothOn() ? IEventsInterface.Event.BLUETOOTH_ON : IEventsInterface.Event.BLUETOOTH_OFF;
        postState(state);
    }

    /**
     * @return true if Bluetooth in this device is on, false if otherwise.
     */
    public boolean isBluetoothOn() {
        // In debug mode, an emulator build (one whose build fingerprint contains "generic") counts
        // as Bluetooth on, whatever the adapter reports.
        if(SDKApi.INSTANCE.isDebugMode()
                && Build.FINGERPRINT.contains("generic")) {
            MobileLogger.d(TAG, "DEV, APP is in emulator, BT is ON");
            return true;
        }
        return (adapter != null && adapter.isEnabled());
    }

    @Override
    public IEventsInterface.EventType getType() {
        return IEventsInterface.EventType.BLUETOOTH;
    }

    private class BTBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context ctx, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to ERROR. Like the turning-on and turning-off states,
                // it matches no case and posts nothing, so only the settled OFF and ON states are
                // reported.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        postState(IEventsInterface.Event.BLUETOOTH_OFF);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        postState(IEventsInterface.Event.BLUETOOTH_ON);
                        break;
                }
            }
        }
    }
}
