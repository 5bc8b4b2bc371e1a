package com.solraria.rvd.mobile_sdk.events;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;

/**
 * Undoes the registrations made through an EventListener chain.
 */
public class EventListenerManager {

    /**
     * Removes all Listeners described in notificationListener from Event Bus.
     *
     * @param notificationListener - chain of Listeners.
     * @throws IllegalArgumentException if notifications argument is null.
     */
    public static void removeListeners(@NonNull final EventListener notificationListener) {
        if (notificationListener == null) throw new IllegalArgumentException("Argument is null!");

        // This removes every wrapper the chain recorded, but it does not clear eventListeners.
        // Calling it again repeats the removals, and a chain reused after removal still holds the
        // old entries.
        for (final IEventsInterface.IEventListener eventListener : notificationListener.eventListeners) {
            notificationListener.eventDispatcher.removeEventListener(eventListener);
        }
    }

}
