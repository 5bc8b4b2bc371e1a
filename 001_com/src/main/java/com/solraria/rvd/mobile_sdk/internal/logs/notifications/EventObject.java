/*
 * Immutable pair that carries an event and its payload, which may be null, from postEvent through
 * EventBus to onNotificationEvent.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications;

import com.solraria.rvd.mobile_sdk.IEventsInterface;

class EventObject {

    public final IEventsInterface.Event event;
    public final Object object;

    EventObject(final IEventsInterface.Event event, final Object object) {
        this.event = event;
        this.object = object;
    }

    @Override
    public String toString() {
        return "EventObject{" +
                "event=" + event +
                ", object=" + object +
                '}';
    }
}
