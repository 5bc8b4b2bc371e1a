/*
 * Checks that one connect run reaches every way of listening to SDK events. The listeners are one
 * for all events, one filtered to the licence type, one filtered to the dongle type and delivered
 * on the main thread, and typed listeners built for a background thread and for the UI thread.
 * StartedSdk's own event list drives the waits. Each Seen recorder collects what its listener
 * heard and on which thread. After all listeners are removed, a second connect run must leave
 * every recorder's count unchanged.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.solraria.rvd.mobile_sdk.events.EventListener;
import com.solraria.rvd.mobile_sdk.events.OnDongleEvents;
import com.solraria.rvd.mobile_sdk.events.OnLicenseEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {

    /** Records each event it receives and whether it came on the main thread. */
    static class Seen implements IEventsInterface.IEventListener {
        /**
         * Copy-on-write lists, because the SDK adds entries from its dispatching threads while the
         * test thread reads them.
         */
        final List<IEventsInterface.Event> events = new CopyOnWriteArrayList<>();
        final List<Object> arguments = new CopyOnWriteArrayList<>();
        final List<Boolean> onMain = new CopyOnWriteArrayList<>();

        @Override
        public void onNotification(IEventsInterface.Event event, Object argument) {
            events.add(event);
            // Each call adds exactly one entry to each list, so events, arguments and onMain stay
            // aligned by index. The lookup of the connected event's argument further down depends
            // on that alignment.
            arguments.add(argument == null ? "" : argument);
            // This is true only when the callback runs on the main looper's thread.
            onMain.add(Looper.getMainLooper().isCurrentThread());
        }
    }

    @Test
    public void deliversTheConnectEventsToEachKindOfListenerUntilRemoved() throws Exception {
        StartedSdk sdk = StartedSdk.initialised();
        try {
            RvdApi api = sdk.api;
            // Listeners are added only after start-up reaches APPLICATION_AVAILABLE, so what the
            // assertions check comes from the connect run below.
            sdk.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            Seen all = new Seen(), licence = new Seen(), dongleOnMain = new Seen(), typed = new Seen(), typedOnMain = new Seen();
            api.addNotificationListener(all);
            api.addNotificationListener(licence, IEventsInterface.EventType.LICENSE);
            // Passing true asks for delivery on the main thread, which the onMain assertions
            // check.
            api.addNotificationListener(dongleOnMain, true, IEventsInterface.EventType.DONGLE);
            // Only one callback is overridden in each typed listener. It is forwarded to a Seen
            // recorder under the event it stands for, so the thread checks work the same way as
            // for the plain listeners.
            EventListener background = api.addEventListener().onDongleEvents(new OnDongleEvents() {
                @Override
                public void onDongleConnected(BluetoothDongle dongle) {
                    typed.onNotification(IEventsInterface.Event.DONGLE_STATE_CONNECTED, dongle);
                }
            });
            EventListener ui = api.addEventListenerOnUiThread().onLicenseEvents(new OnLicenseEvents() {
                @Override
                public void onLicenseInvalid(int daysAfterExpired) {
                    typedOnMain.onNotification(IEventsInterface.Event.LICENSE_INVALID, daysAfterExpired);
                }
            });

            // select a subscription and connect again: the chain runs to the refused licence
            sdk.<Void>call(callback -> api.saveSelectedSubscription(
                    sdk.<AvailableSubscriptions>call(api::getAvailableSubscriptions).getSubscriptions().get(0), callback));
            // The list is cleared so that containsAll below compares only the events of this
            // connect run.
            sdk.events.clear();
            api.connectManuallyToDongle(null);
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            // LICENSE_INVALID in StartedSdk's list does not mean the other listeners, on other
            // threads, have had it yet. The test therefore also waits for the UI-thread listener
            // and the unfiltered one.
            StartedSdk.waitFor("LICENSE_INVALID at each listener", () -> typedOnMain.events.size() == 1 && all.events.contains(IEventsInterface.Event.LICENSE_INVALID));

            // Every event StartedSdk's listener saw in this run also reached the unfiltered
            // listener.
            assertTrue(all.events.containsAll(sdk.events));
            assertTrue(all.events.contains(IEventsInterface.Event.DONGLE_READ));
            assertTrue(licence.events.contains(IEventsInterface.Event.APPLICATION_SET_UP));
            assertTrue(licence.events.stream().allMatch(e -> e.type == IEventsInterface.EventType.LICENSE));
            assertTrue(dongleOnMain.events.contains(IEventsInterface.Event.DONGLE_WRITE));
            assertTrue(dongleOnMain.events.stream().allMatch(e -> e.type == IEventsInterface.EventType.DONGLE));
            // The main-thread listener never ran off the main looper, and the default listener
            // never ran on it.
            assertFalse(dongleOnMain.onMain.contains(false));
            assertFalse(all.onMain.contains(true));
            // Exactly one connected callback arrived, off the main thread, and exactly one
            // licence-invalid callback arrived, on it.
            assertEquals(List.of(false), typed.onMain);
            assertEquals(List.of(true), typedOnMain.onMain);

            // the dongle the link reports, as the listener and the event interpreter give it
            BluetoothDongle connected = (BluetoothDongle) typed.arguments.get(0);
            assertEquals("11:22:33:44:55:66", connected.getAddress());
            // The raw argument is taken from the unfiltered listener at the event's index, so the
            // interpreter is checked against what the typed listener was given.
            int at = all.events.indexOf(IEventsInterface.Event.DONGLE_STATE_CONNECTED);
            assertEquals(connected, api.getEventInterpreter().getIBluetoothDevice(IEventsInterface.Event.DONGLE_STATE_CONNECTED, all.arguments.get(at)));
            // For an event that carries no device, the interpreter gives null, even when it is
            // handed a dongle.
            assertEquals(null, api.getEventInterpreter().getIBluetoothDevice(IEventsInterface.Event.DONGLE_READ, connected));

            // once removed, none of them hears the next run
            api.removeNotificationListener(all);
            api.removeNotificationListener(licence);
            api.removeNotificationListener(dongleOnMain);
            api.removeEventListener(background);
            api.removeEventListener(ui);
            // This is the total heard by all five recorders before the second run; it must not
            // grow.
            int heard = all.events.size() + licence.events.size() + dongleOnMain.events.size() + typed.events.size() + typedOnMain.events.size();
            sdk.events.clear();
            api.connectManuallyToDongle(null);
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            // LICENSE_INVALID at StartedSdk's listener says nothing about the other dispatch
            // threads, so the test lets 500 ms more pass before it compares counts.
            long settled = System.currentTimeMillis() + 500;
            StartedSdk.waitFor("500 ms to pass", () -> System.currentTimeMillis() > settled);
            assertEquals(heard, all.events.size() + licence.events.size() + dongleOnMain.events.size() + typed.events.size() + typedOnMain.events.size());
        } finally {
            // Destroys the SDK and stops the backend even when an assertion failed.
            sdk.close();
        }
    }
}
