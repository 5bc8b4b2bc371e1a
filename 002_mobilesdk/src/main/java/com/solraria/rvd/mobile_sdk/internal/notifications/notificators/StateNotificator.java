package com.solraria.rvd.mobile_sdk.internal.notifications.notificators;

import com.solraria.rvd.mobile_sdk.IEventsInterface;

/**
 * Interface of state notificator. All notifiers must implement this interface.
 */
interface StateNotificator {

    /* Initializes all variables and sets notifications. */
    void onStart();

    /* Clearing all variables and removes all notifications. */
    void onStop();

    /* Call to recieve current status. */
    void postCurrentState();

    /* Returns type that we receive from this notificator. */
    IEventsInterface.EventType getType();
}
