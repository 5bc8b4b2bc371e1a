/*
 * Turns system Bluetooth adapter state broadcasts into BLUETOOTH_ON and BLUETOOTH_OFF events, sent
 * through the base class's postState to the EventDispatcher. onStart registers a receiver for
 * ACTION_STATE_CHANGED on the stored context, and onStop unregisters it. postCurrentState posts a
 * one-off snapshot from isBluetoothOn, which reads the default adapter held since construction.
 */
package com.solraria.rvd.mobile_sdk.internal.notifications.notificators;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;

/**
 * Class which registers to bluetooth adapter and recieves notifications and publishes custom
 * notifications from SDK.
 *
 * @see BluetoothAdapter
 */
public class BluetoothStateNotificator extends BaseStateNotificator {
    private static final MobileLogger logger = MobileLogger.forSdk().inClass("Bluetooth-State-Notificator");
    /** Interface to bluetooth. */
    private BluetoothAdapter adapter;
    private BluetoothStateNotificator(Context ctx, EventDispatcher controller) {
        super(ctx, controller);

        // getDefaultAdapter returns null on hardware without Bluetooth, and isBluetoothOn then
        // reports it as off.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Create function. */
    public static BluetoothStateNotificator create(Context ctx, EventDispatcher controller) {
        return new BluetoothStateNotificator(ctx, controller);
    }

    /**
     * {@inheritDoc} Registering for {@link BluetoothAdapter#ACTION_STATE_CHANGED}.
     */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filterBtState = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is created here, not at construction, so onStop before onStart finds null
        // and skips unregistering.
        btBroadcastReceiver = new BTBroadcastReceiver();
        mCtx.registerReceiver(btBroadcastReceiver, filterBtState);
    }

    /**
     * {@inheritDoc} Unregistering forn {@link BluetoothAdapter#ACTION_STATE_CHANGED}.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (btBroadcastReceiver != null) {
            mCtx.unregisterReceiver(btBroadcastReceiver);
        }
    }

    @Override
    public void postCurrentState() {
        // Reports the state as it is right now, not a transition.
        postState(isBluetoothOn() ? IEventsInterface.Event.BLUETOOTH_ON : IEventsInterface.Event.BLUETOOTH_OFF);
    }

    /** Notification receiver for {@link BluetoothAdapter#ACTION_STATE_CHANGED}. */
    private BTBroadcastReceiver btBroadcastReceiver;

    private class BTBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra falls back to ERROR, which lands in the default branch and posts
                // nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // TURNING_ON and TURNING_OFF also land in the default branch, so listeners get
                // exactly one event per completed switch.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        postState(IEventsInterface.Event.BLUETOOTH_OFF);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        postState(IEventsInterface.Event.BLUETOOTH_ON);
                        break;
                    default:
                        // bluetooth state is in transitional mode
                }
            }
        }
    }

    /** Check for {@link BluetoothAdapter#isEnabled()}. Or it returns true, in debugging. */
    public boolean isBluetoothOn() {
        // When debug mode is on and the build fingerprint contains "generic", Bluetooth is
        // reported as on without asking the adapter.
        if (SDKApi.INSTANCE.isDebugMode() && Build.FINGERPRINT.contains("generic")) {
            logger.atDebug().log("Debug mode is on. Application is in emulator. Bluetooth is on.");
            return true;
        }

        // A null adapter counts as off.
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public IEventsInterface.EventType getType() {
        // Identifies this notificator as the source of Bluetooth-category events.
        return IEventsInterface.EventType.BLUETOOTH;
    }
}
