/*
 * Reports network availability through the dispatcher. onStart registers a receiver for
 * connectivity broadcasts that re-checks connectivity and posts NETWORK_AVAILABLE or
 * NETWORK_UNAVAILABLE on each broadcast, and onStop unregisters it. postCurrentState and
 * isNetworkOn use the same static check on demand.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;

public class NetworkStateNotificator extends AbstractStateNotificator {

    private ConnectionChangeReceiver connectionBroadcastReceiver;

    public NetworkStateNotificator(Context ctx, EventDispatcher controller) {
        super(ctx, controller);
    }

    /**
     * Register needed receivers
     */
    public void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.connectionBroadcastReceiver = new ConnectionChangeReceiver();
        // Each call registers a new receiver and replaces the field, and onStop unregisters only
        // the receiver held at that time.
        mCtx.registerReceiver(connectionBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        // Covers onStop called before any onStart.
        if (connectionBroadcastReceiver != null) {
            mCtx.unregisterReceiver(connectionBroadcastReceiver);
        }
        super.onStop();
    }

    @Override
    public IEventsInterface.EventType getType() {
        return IEventsInterface.EventType.NETWORK;
    }

    @Override
    public void postCurrentState() {
        postState(isNetworkAvailable(mCtx));
    }

    public boolean isNetworkOn()
    {
        // Gives callers a boolean in place of the event.
        return isNetworkAvailable(mCtx) == IEventsInterface.Event.NETWORK_AVAILABLE;
    }



    /**
     * Receiver for network connect/disconnect and switch events
     *
     */

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Every connectivity broadcast posts a state, even when it repeats the last one.
                // The check uses the broadcast's context, not mCtx.
                postState(isNetworkAvailable(context));
            }
        }
    }

    /**
     * Returns NETWORK_AVAILABLE only when an active network exists and reports itself connected.
     * No active network, or one that is still connecting, gives NETWORK_UNAVAILABLE.
     */
    public static IEventsInterface.Event isNetworkAvailable(@NonNull Context ctx) {
        // A null context is accepted only in test mode, where the network counts as available;
        // outside test mode the context must be non-null.
        if(ctx == null && SDKApi.INSTANCE.isTestMode()) {
            return IEventsInterface.Event.NETWORK_AVAILABLE;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if(activeNetwork != null
                && activeNetwork.isConnected()) {
            return IEventsInterface.Event.NETWORK_AVAILABLE;
        }
        return IEventsInterface.Event.NETWORK_UNAVAILABLE;
    }

}
