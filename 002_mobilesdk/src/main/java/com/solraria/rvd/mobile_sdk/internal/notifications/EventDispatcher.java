/*
 * Fans out SDK events to registered listeners on the threads they ask for. postEvent wraps an
 * event and an optional argument in an EventObject and posts it on the default EventBus, and
 * onNotificationEvent receives it and hands one task per event to a single-thread executor, so
 * tasks run one at a time in submission order. Within a task, SDK, then LIB, then USER_BG
 * listeners are called on the executor thread, and USER_MAIN listeners are queued to the main
 * looper. Listeners live in four concurrent maps that key each listener to an int type flag.
 * registerController must run before any event is delivered, and unregisterController stops
 * delivery for this instance for good.
 */
package com.solraria.rvd.mobile_sdk.internal.notifications;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class where ALL notifications are received & published to listeners from user app.
 * {@link IEventsInterface.IEventListener} for list of these action
 **/
public class EventDispatcher {

    /** Identifies on which thread will listener receive notification. */
    public enum Subscriber {
        /**
         * Each constant selects one of the four listener maps below, which fixes both the thread
         * and the order of delivery.
         */
        SDK,
        LIB,
        USER_BG,
        USER_MAIN
    }

    private static final String TAG = "EVENT-DISPACHER";
    private static final MobileLogger logger = MobileLogger.forEventDispatcher().inClass(TAG);

    /** List of all event listeners. */
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersSdk =
            new ConcurrentHashMap<>(2);
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersLib =
            new ConcurrentHashMap<>(16);
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersUserBg =
            new ConcurrentHashMap<>(16);
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersUserMain =
            new ConcurrentHashMap<>(16);

    /**
     * A single worker thread, so an event's whole fan-out finishes before the next event's fan-out
     * starts.
     */
    private final ExecutorService eventSpreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so USER_MAIN callbacks run on the UI thread after the executor
     * task that queued them.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Registration/initialization function */
    public void registerController() {
        EventBus.getDefault().register(this);
    }

    /** Unregistration function. */
    public void unregisterController() {
        // Unregisters from the EventBus first so no new events arrive while the executor is being
        // shut down.
        EventBus.getDefault().unregister(this);
        // shutdownNow interrupts a running delivery and cannot be undone, so any later submit on
        // this instance is rejected.
        eventSpreadExecutor.shutdownNow();
    }

    /** Registers listener and its thread where should be notification received. */
    public void addEventListener(@NonNull IEventsInterface.IEventListener listener, Subscriber subscriber) {
        addEventListener(listener, subscriber, IEventsInterface.EventType.ALL);
    }

    /** Registration for only defined event. */
    public void addEventListener(@NonNull IEventsInterface.IEventListener listener,
                                 @NonNull Subscriber subscriber,
                                 @NonNull IEventsInterface.EventType... types) {
        // Logged before validation, so a call with null arguments is still traced before it
        // throws.
        logger.atTrace().log("Adding event listener: {}, with subscriber: {} of types {}",
                listener, subscriber, types);

        // Passing no types yields an empty array rather than null, so only an explicit null array
        // fails here.
        if (listener == null || subscriber == null || types == null) {
            throw new IllegalArgumentException("Got NULL argument in addEventListener!");
        }

        // The flag stays at ALL's value when types is empty or its first element is ALL; only the
        // first element is checked, so (BLUETOOTH, ALL) still goes through the loop.
        int flag = IEventsInterface.EventType.ALL.type;
        if (types.length != 0 && types[0] != IEventsInterface.EventType.ALL) {
            // Combine the requested types into one flag
            for (IEventsInterface.EventType type : types) {
                flag |= type.type;
            }
        }

        switch (subscriber) {
            case USER_MAIN:
                // putIfAbsent keeps the first flag when the same listener is added again under the
                // same subscriber. The same listener can still sit in several maps and be called
                // once per map.
                listenersUserMain.putIfAbsent(listener, flag);
                break;
            case USER_BG:
                listenersUserBg.putIfAbsent(listener, flag);
                break;
            case LIB:
                listenersLib.putIfAbsent(listener, flag);
                break;
            case SDK:
                listenersSdk.putIfAbsent(listener, flag);
                break;
            default:
                throw new RuntimeException("Unsupported subscriber in addEventListener: " + subscriber);
        }
        return;
    }

    /**
     * Removes event listener.
     * @param listener listener for removal.
     */
    public void removeEventListener(@NonNull IEventsInterface.IEventListener listener) {
        logger.atTrace().log("Removing event listener: {}", listener);

        // get returns null for an absent listener, and ConcurrentHashMap.remove(key, null) then
        // does nothing, so each map can be tried without first checking that the listener is
        // there.
        listenersSdk.remove(listener, listenersSdk.get(listener));
        listenersLib.remove(listener, listenersLib.get(listener));
        listenersUserBg.remove(listener, listenersUserBg.get(listener));
        listenersUserMain.remove(listener, listenersUserMain.get(listener));
    }

    /**
     * Publishing event without argument. Hint: calls Subscribe. Thread might change because of
     * Subscribe's ThreadMode.
     */
    public void postEvent(IEventsInterface.Event event) {
        postEvent(event, null);
    }

    /**
     * Publishing event with argument. Hint: calls Subscribe. Thread might change because of
     * Subscribe's ThreadMode.
     */
    public void postEvent(IEventsInterface.Event event, Object arg) {
        // While this switch is on, posting does nothing and no listener sees any event.
        if (SDKApi.DEV_DONT_REGISTER_NOTIFS) {
            return;
        }
        EventBus.getDefault().post(new EventObject(event, arg));
    }

    /** Receiving event from {@link #postEvent(IEventsInterface.Event, Object) postEvent} */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    synchronized public void onNotificationEvent(final EventObject eventObject) {
        if (eventObject == null) return;

        eventSpreadExecutor.submit(() -> {
            for (IEventsInterface.IEventListener listener : listenersSdk.keySet()) {
                //publish to subscribers
                try {

                    // The flag is read again inside the loop, so a listener removed mid-iteration
                    // yields null and is skipped. The event matches when the flag equals ALL's
                    // value or shares a set bit with the event's type value.
                    Integer flag = listenersSdk.get(listener);
                    if (flag != null && (flag == IEventsInterface.EventType.ALL.type ||
                            (flag & eventObject.event.type.type) > 0)) {
                        //We have all priorities, so call them
                        listener.onNotification(eventObject.event, eventObject.object);
                    }
                } catch (Exception e) {
                    // Each call is guarded separately, so one throwing listener does not stop
                    // delivery to the rest.
                    Log.e(TAG, "Exception while calling: " + eventObject.event
                            + " with argument: " + eventObject.object
                            + " from SDK listener", e);
                }
            }

            for (IEventsInterface.IEventListener listener : listenersLib.keySet()) {
                // publish to subscribers
                try {
                    Integer flag = listenersLib.get(listener);
                    if (flag != null && (flag == IEventsInterface.EventType.ALL.type ||
                            (flag & eventObject.event.type.type) > 0)) {
                        //We have all priorities, so call them
                        listener.onNotification(eventObject.event, eventObject.object);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while calling: " + eventObject.event
                            + " with argument: " + eventObject.object
                            + " from LIB listener", e);
                }
            }

            for (IEventsInterface.IEventListener listener : listenersUserBg.keySet()) {
                // publish to subscribers
                try {
                    Integer flag = listenersUserBg.get(listener);
                    if (flag != null && (flag == IEventsInterface.EventType.ALL.type ||
                            (flag & eventObject.event.type.type) > 0)) {
                        //We have all priorities, so call them
                        listener.onNotification(eventObject.event, eventObject.object);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while calling: " + eventObject.event
                            + " with argument: " + eventObject.object
                            + " from user background listeners", e);
                }
            }

            if (uiHandler == null) {
                System.out.println("TEST_MODE, skipping event to USER_MAIN, event: " + eventObject);
                return;
            }
            // Finally post to USER_MAIN
            for (IEventsInterface.IEventListener listener : listenersUserMain.keySet()) {
                // One Runnable is posted per listener, and the flag is read only when it runs on
                // the main thread, so a listener removed before then gets no call.
                uiHandler.post(() -> {
                    try {
                        Integer flag = listenersUserMain.get(listener);
                        if (flag != null && (flag == IEventsInterface.EventType.ALL.type ||
                                (flag & eventObject.event.type.type) > 0)) {
                            //We have all priorities, so call them
                            listener.onNotification(eventObject.event, eventObject.object);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while calling: " + eventObject.event
                                + " with argument: " + eventObject.object
                                + " from user background listeners", e);
                    }
                });
            }
        });
    }
}
