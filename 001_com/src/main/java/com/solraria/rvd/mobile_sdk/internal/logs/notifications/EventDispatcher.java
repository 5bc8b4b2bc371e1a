/*
 * Fans SDK events out to listeners grouped in four tiers. postEvent wraps an event and an optional
 * payload in an EventObject and posts it to the default EventBus. Once registerController has
 * subscribed this instance, onNotificationEvent queues one task per event on a single-thread
 * executor. That task walks the SDK, LIB and USER_BG maps in that order, then passes the USER_MAIN
 * map to the main looper. Each map stores a listener's event-type bit mask, which filters what the
 * listener receives.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class will publish events for registered listeners, describeEvent validation and state of SDK.
 * Queue: SDK -> LIB -> USER_BG -> UI
 */
public class EventDispatcher {

    private static final String TAG = "EVENT";
    /**
     * Filled with the tier name, the EventObject's toString and the stack trace when a listener
     * throws during dispatch.
     */
    private static final String FORMAT_SPREAD_ERROR = "Error while spreading event, queue: %s, event: %s, error: %s";
    private static final boolean DEV_ADVANCE_LOG = false;
    /**
     * Held by add, remove and post only; dispatch iterates the maps without it, so a listener
     * added or removed while an event is spreading may or may not get that event.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Internal priority queue. These listeners will be notified in order of this enum - from SDK to User
     */
    public enum Subscriber {
        /**
         * SDK internal SDK Validator
         */
        SDK,

        /**
         * Another components of SDK
         */
        LIB,

        /**
         * Background User library
         */
        USER_BG,

        /**
         * UI User library
         */
        USER_MAIN

    }

    /**
     * SDK will notify SDK -> LIB -> USER_BG -> USER_MAIN in order of this enum
     */
    @GuardedBy("mLock")
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersSdk = new ConcurrentHashMap<>(2);

    /**
     * Like the other tier maps, this map ties a listener to its event-type bit mask. Keys are
     * unique per tier, but one listener can sit in several tiers and then gets each matching event
     * once per tier.
     */
    @GuardedBy("mLock")
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersLib = new ConcurrentHashMap<>(16);

    @GuardedBy("mLock")
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersUserBg = new ConcurrentHashMap<>(16);

    @GuardedBy("mLock")
    private final ConcurrentMap<IEventsInterface.IEventListener, Integer> listenersUserMain = new ConcurrentHashMap<>(16);



    /**
     * A single thread spreads events in the order they are submitted, and the three background
     * tiers for one event finish before the next event starts.
     */
    private final ExecutorService eventSpreadExecutor = Executors.newSingleThreadExecutor();
    private final
    @Nullable
    Handler uiHandler;

    public EventDispatcher() {
        if (SDKApi.INSTANCE.isTestMode()) {
            this.uiHandler = null; // no main looper in test mode, USER_MAIN is skipped
        } else {
            // USER_MAIN deliveries join the main thread's message queue, which runs them in the
            // order they were posted.
            this.uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void registerController() {
        // Until this runs, EventBus has no subscriber for EventObject, so posted events reach no
        // listener.
        EventBus.getDefault().register(this);
    }

    public void unregisterController() {
        // Unregistering first stops new events from arriving. shutdownNow then discards queued
        // dispatch tasks and interrupts a running one, and the final executor is never replaced.
        EventBus.getDefault().unregister(this);
        eventSpreadExecutor.shutdownNow();
    }

    /**
     * Adds new event listener with this level that post all kind of events.
     *
     * @param eventListener listener
     * @param subscriberType Type of listener. SDK will notify in this order: LIB -> USER_BG -> USER_MAIN.
     */
    public void addEventListener(@NonNull IEventsInterface.IEventListener eventListener, Subscriber subscriberType) {
        addEventListener(eventListener, subscriberType, IEventsInterface.EventType.ALL);
    }

    /**
     * Adds new event listener with this level and with specified type of event
     *
     * @param eventListener listener
     * @param subscriberType Type of listener. SDK will notify in this order: LIB -> USER_BG -> USER_MAIN.
     * @param events set of events that will be notified
     */
    public void addEventListener(@NonNull IEventsInterface.IEventListener eventListener, @NonNull Subscriber subscriberType, IEventsInterface.EventType... events) {
        // The mask starts as ALL's bits. Each listed type's bits are OR'd in only when the list is
        // non-empty and its first entry is not ALL. A leading ALL leaves the mask as ALL's bits
        // even if other types follow.
        int eventType = IEventsInterface.EventType.ALL.type;
        if (events.length != 0 && events[0] != IEventsInterface.EventType.ALL) {
            for (final IEventsInterface.EventType nt : events) {
                eventType |= nt.type;
            }
        }

        mLock.lock();
        try {
            switch (subscriberType) {
                case SDK:
                    // putIfAbsent keeps the first registration, so adding a listener again in this
                    // tier with other events leaves the old mask; remove the listener first to
                    // change it.
                    listenersSdk.putIfAbsent(eventListener, eventType);
                    break;
                case LIB:
                    listenersLib.putIfAbsent(eventListener, eventType);
                    break;
                case USER_BG:
                    listenersUserBg.putIfAbsent(eventListener, eventType);
                    break;
                case USER_MAIN:
                    listenersUserMain.putIfAbsent(eventListener, eventType);
                    break;
                default:
                    MobileLogger.i(TAG, "Unsupported subscriber: " + subscriberType);
                    break;
            }
        } finally {
            mLock.unlock();
        }
    }

    public void removeEventListener(@NonNull IEventsInterface.IEventListener eventListener) {
        mLock.lock();
        try {
            // get returns null for a tier that lacks the listener, and ConcurrentHashMap's
            // two-argument remove does nothing for a null value, so only tiers holding the
            // listener change.
            listenersSdk.remove(eventListener, listenersSdk.get(eventListener));
            listenersLib.remove(eventListener, listenersLib.get(eventListener));
            listenersUserBg.remove(eventListener, listenersUserBg.get(eventListener));
            listenersUserMain.remove(eventListener, listenersUserMain.get(eventListener));
        } finally {
            mLock.unlock();
        }
    }

    public void postEvent(IEventsInterface.Event event) {
        postEvent(event, null);
    }

    public void postEvent(IEventsInterface.Event event, Object object) {
        // A post waits for any add or remove in progress, and concurrent posts do not run
        // EventBus.post at the same time.
        mLock.lock();
        try {
            // With this flag set, the event is dropped silently.
            if (!SDKApi.DEV_DONT_REGISTER_NOTIFS) {
                EventBus.getDefault().post(new EventObject(event, object));
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * BACKGROUND mode runs this on the posting thread unless that is the main thread, in which
     * case EventBus's background thread is used. The method only queues work, so listeners never
     * block the caller.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public synchronized void onNotificationEvent(final EventObject event) {
        if (event == null) {
            return;
        }

        eventSpreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tier has its own try block. An exception from one listener skips the
                    // rest of that tier, but later tiers still run, and the error is printed, not
                    // rethrown.
                    for (final IEventsInterface.IEventListener listener : listenersSdk.keySet()) {
                        final Integer filter = listenersSdk.get(listener);
                        // A listener gets the event when its mask equals ALL's bits or shares a
                        // bit with the event's type; a null mask means the listener was removed
                        // mid-iteration. For example, a mask of 0b0110 and a type of 0b0100 AND to
                        // 4, so the event is delivered; a type of 0b1000 gives 0, so it is
                        // skipped.
                        if (filter != null && (filter == IEventsInterface.EventType.ALL.type || (filter & event.event.type.type) > 0)) {
                            listener.onNotification(event.event, event.object);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(String.format(Locale.US, FORMAT_SPREAD_ERROR, Subscriber.SDK, event, Utils.getStackTraceString(e)));
                }

                try {
                    for (final IEventsInterface.IEventListener listener : listenersLib.keySet()) {
                        final Integer filter = listenersLib.get(listener);
                        if (filter != null && (filter == IEventsInterface.EventType.ALL.type || (filter & event.event.type.type) > 0)) {
                            listener.onNotification(event.event, event.object);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(String.format(Locale.US, FORMAT_SPREAD_ERROR, Subscriber.LIB, event, Utils.getStackTraceString(e)));
                }

                try {
                    for (final IEventsInterface.IEventListener listener : listenersUserBg.keySet()) {
                        final Integer filter = listenersUserBg.get(listener);
                        if (filter != null && (filter == IEventsInterface.EventType.ALL.type || (filter & event.event.type.type) > 0)) {
                            listener.onNotification(event.event, event.object);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(String.format(Locale.US, FORMAT_SPREAD_ERROR, Subscriber.USER_BG, event, Utils.getStackTraceString(e)));
                }

                // The main-thread part runs after this task returns, so it can overlap the next
                // event's background tiers.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override public void run() {
                            try {
                                for (final IEventsInterface.IEventListener listener : listenersUserMain.keySet()) {
                                    final Integer filter = listenersUserMain.get(listener);
                                    if (filter != null && (filter == IEventsInterface.EventType.ALL.type || (filter & event.event.type.type) > 0)) {
                                        listener.onNotification(event.event, event.object);
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println(String.format(Locale.US, FORMAT_SPREAD_ERROR, Subscriber.USER_MAIN, event, Utils.getStackTraceString(e)));
                            }
                        }
                    });
                } else {
                    // In test mode there is no handler, so USER_MAIN listeners never receive
                    // events.
                    System.out.println("TEST_MODE, skipping event to USER_MAIN, event: " + event);
                }
            }
        });
    }
}
