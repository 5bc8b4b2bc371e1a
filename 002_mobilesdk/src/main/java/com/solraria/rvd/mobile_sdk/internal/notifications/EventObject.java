/*
 * Immutable carrier that pairs an event with its optional argument on its way through EventBus
 * from postEvent to onNotificationEvent. toString feeds the dispatcher's logging.
 */
package com.solraria.rvd.mobile_sdk.internal.notifications;

import com.solraria.rvd.mobile_sdk.IEventsInterface;

class EventObject {

    public final IEventsInterface.Event event;

    /**
     * Null when the event is posted without an argument.
     */
    public final Object object;

    EventObject(IEventsInterface.Event event, Object object) {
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
