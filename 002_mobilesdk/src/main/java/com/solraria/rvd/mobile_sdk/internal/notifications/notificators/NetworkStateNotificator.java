package com.solraria.rvd.mobile_sdk.internal.notifications.notificators;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;

/**
 * Checks for {@link ConnectivityManager#CONNECTIVITY_ACTION} intents and publishes the network state.
 */
public class NetworkStateNotificator extends BaseStateNotificator {

    public NetworkStateNotificator(Context ctx, EventDispatcher controller) {
        super(ctx, controller);
    }

    /** {@inheritDoc} Registers notifications for {@link ConnectivityManager#CONNECTIVITY_ACTION}. */
    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilterConnectionReceiver =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionBroadcastReceiver = new ConnectionChangeReceiver();
        mCtx.registerReceiver(connectionBroadcastReceiver, intentFilterConnectionReceiver);
    }

    /** {@inheritDoc} Unregisters notifications for {@link ConnectivityManager#CONNECTIVITY_ACTION}. */
    @Override
    public void onStop() {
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
        // The static check already returns the event to post, NETWORK_AVAILABLE or
        // NETWORK_UNAVAILABLE.
        postState(isNetworkAvailable(mCtx));
    }

    /** Return true if network is available. */
    public boolean isNetworkAvailable() {
        // Boolean form of the static check, using the stored context.
        return isNetworkAvailable(mCtx) == IEventsInterface.Event.NETWORK_AVAILABLE;
    }

    /** After {@link ConnectivityManager#CONNECTIVITY_ACTION} event happens, this object is called. */
    private ConnectionChangeReceiver connectionBroadcastReceiver;

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        /** {@inheritDoc} Is called on {@link ConnectivityManager#CONNECTIVITY_ACTION} intent. */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Uses the receiver's context, not mCtx.
                postState(isNetworkAvailable(context));
            }
        }
    }

    /**
     * Static function that allows external (SDK internal) clients to simply query network state.
     * @param ctx android application context.
     * @return enum with status.
     */
    public static IEventsInterface.Event isNetworkAvailable(@NonNull Context ctx) {
        // @NonNull is only a hint. A null context is answered as available only in test mode;
        // otherwise it reaches getSystemService.
        if (ctx == null && SDKApi.INSTANCE.isTestMode()) return IEventsInterface.Event.NETWORK_AVAILABLE;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reading the active network requires the ACCESS_NETWORK_STATE permission.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network, such as in airplane mode, or one still connecting counts as
        // unavailable.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return IEventsInterface.Event.NETWORK_AVAILABLE;
        } else {
            return IEventsInterface.Event.NETWORK_UNAVAILABLE;
        }
    }
}
