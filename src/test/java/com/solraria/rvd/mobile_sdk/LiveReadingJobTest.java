/*
 * Covers live readings in two settings. The first test starts behind the licence check with the
 * managed subscription and lets it schedule its own encrypted samples. It then switches to the
 * device-controlled subscription and drives sampling, starting and stopping itself. The second
 * test has the device-controlled subscription but no vehicle, and checks the refusals: before the
 * vehicle connects, at a rate that is too fast, and for a reading the emulated car lacks. A
 * LIVE_READING-filtered listener collects samples and errors into copy-on-write lists, and the
 * helpers at the end look readings up by numeric id.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.errors.LiveReadingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LiveReadingJobTest {

    @Test
    public void runsTheSubscriptionsReadingsThenTheAppsOwnDecodedFromTheDongle() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck(); // the catalogue's first subscription: MANAGED, data managed by RVD
        try {
            // Samples arrive on SDK threads while the test thread filters them, hence the
            // copy-on-write lists.
            List<LiveReadingSampleInternal> received = new CopyOnWriteArrayList<>();
            List<Object> errors = new CopyOnWriteArrayList<>();
            sdk.api.addNotificationListener((event, argument) -> {
                if (event == Event.LIVE_READINGS_RECEIVED) received.add((LiveReadingSampleInternal) argument);
                if (event == Event.LIVE_READINGS_ERROR) errors.add(argument);
            }, IEventsInterface.EventType.LIVE_READING);

            // the subscription's parameters 1, 2, 3, 0x21 as the emulated car supports them (no odometer)
            Map<LiveReadingId, Boolean> available = sdk.call(sdk.api::getAvailableLiveReading);
            // byId turns the keys into plain ids so the map can be compared with a literal; true
            // marks a reading the emulated car supports.
            assertEquals(Map.of(1, true, 2, true, 3, true, 33, false), byId(available));

            // what follows the licence check: the subscription's sampling parameters 2 and 3 every 5 s
            // (0x21 is not supported), read encrypted for RVD, the reading id in clear in front
            SDKApi.INSTANCE.getLiveReadingsController().maybeStartSchedulingParametersFromSubscription();
            StartedSdk.waitFor("two managed samples", () -> received.size() >= 2);
            // For managed samples, params[1] holds the reading id, so this set shows that only 2
            // and 3 were scheduled.
            assertEquals(Set.of(2, 3), received.stream().map(s -> (int) s.params[1]).collect(Collectors.toSet()));
            // Managed samples carry only encrypted content and no decoded value.
            assertTrue(received.stream().allMatch(s -> s.encrypted && s.value == null));
            // readings the subscription manages are not the app's to start
            sdk.api.startLiveReading(id(available, 3), 400);
            StartedSdk.waitFor("a live-reading error", () -> !errors.isEmpty());
            assertTrue(((SDKException) errors.get(0)).ofType(LiveReadingError.INVALID_MODE));

            // the app selects the DEVICE_CONTROLLED subscription: it reads what it chooses, in clear
            Subscription deviceControlled = sdk.<AvailableSubscriptions>call(sdk.api::getAvailableSubscriptions).getSubscriptions().get(1);
            sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(deviceControlled, callback));
            Map<LiveReadingId, Boolean> chosen = sdk.call(sdk.api::getAvailableLiveReading);
            // The device-controlled subscription lists one more reading, 22, which the car does
            // not support either.
            assertEquals(Map.of(1, true, 2, true, 3, true, 22, false, 33, false), byId(chosen));

            // A one-off sample comes back decoded, with its pid and unit filled in.
            LiveReadingSample rpm = sdk.call(callback -> sdk.api.sampleLiveReading(id(chosen, 2), callback));
            assertEquals("EngineSpeed", rpm.pid.mnemonic);
            assertEquals("rpm", rpm.unit.displayText);
            assertTrue(inRange(rpm, 0, 5000));

            sdk.api.startLiveReading(id(chosen, 3), 400);
            sdk.api.startLiveReading(id(chosen, 2), 400);
            // Both readings run at once. of() separates them by pid id, and the wait needs two
            // samples of each.
            StartedSdk.waitFor("two samples each of 3 and 2", () -> of(received, 3).size() >= 2 && of(received, 2).size() >= 2);
            for (LiveReadingSample speed : of(received, 3)) {
                assertEquals("VehicleSpeed", speed.pid.mnemonic);
                assertEquals("km/h", speed.unit.displayText);
                // The sample's value is the assertion message, so a failure shows the number that
                // was out of range.
                assertTrue(speed.value, inRange(speed, 10, 140));
            }

            // stopping the speed leaves the engine speed running; stopping all ends the readings
            sdk.api.stopLiveReading(id(chosen, 3));
            Thread.sleep(500); // a request already on its way is still answered
            // Both counts are taken after the settle. The speed count must then stay fixed while
            // the engine-speed count grows by two, which shows that only reading 3 stopped.
            int speeds = of(received, 3).size();
            int engineSpeeds = of(received, 2).size();
            StartedSdk.waitFor("two more samples of 2", () -> of(received, 2).size() >= engineSpeeds + 2);
            assertEquals(speeds, of(received, 3).size());
            // Cleared so that the LIVE_READINGS_STOPPED checked below comes from
            // stopAllLiveReadings.
            sdk.events.clear();
            sdk.api.stopAllLiveReadings();
            sdk.waitFor(Event.LIVE_READINGS_STOPPED);
            assertTrue(sdk.seen(Event.LIVE_READINGS_STOPPED));

            // a sample asked for while the readings are stopped waits for the supported list, then is served
            LiveReadingSample again = sdk.call(callback -> sdk.api.sampleLiveReading(id(chosen, 2), callback));
            assertEquals("EngineSpeed", again.pid.mnemonic);
        } finally {
            sdk.close();
        }
    }

    @Test
    public void refusesReadingsBeforeTheVehicleIsConnectedTooFrequentOrUnsupported() throws Exception {
        StartedSdk sdk = StartedSdk.connected(1); // DEVICE_CONTROLLED subscription, licence refused: no vehicle
        try {
            Map<LiveReadingId, Boolean> available = sdk.call(sdk.api::getAvailableLiveReading);
            // With no vehicle, both calls throw IllegalStateException synchronously; for the
            // sample it comes out of call.run inside the helper.
            assertThrows(IllegalStateException.class, () -> sdk.api.startLiveReading(id(available, 3), 400));
            assertThrows(IllegalStateException.class, () -> sdk.<LiveReadingSample>call(callback -> sdk.api.sampleLiveReading(id(available, 3), callback)));

            // the state a passed licence check leaves, as StartedSdk.behindLicenceCheck reaches it
            VehicleDataRepository vehicle = SDKApi.INSTANCE.getVehicleDataRepo();
            // The steps run in this order: logon, then the VIN read through the dongle and stored,
            // then CAR_CONNECTED. The wait polls isVehicleConnected while idling the main looper.
            sdk.<LogonToVehicleResponse>call(callback -> vehicle.logonToVehicle(callback));
            SDKApiState.getInstance().setVehicleVin(sdk.<String>call(callback -> vehicle.getVehicleVin(callback)));
            SDKApi.INSTANCE.postNotification(Event.CAR_CONNECTED);
            StartedSdk.waitFor("the vehicle to connect", sdk.api::isVehicleConnected);

            // Added after the vehicle connects, so it catches only the frequency refusal.
            List<Object> tooHigh = new CopyOnWriteArrayList<>();
            sdk.api.addNotificationListener((event, argument) -> {
                if (event == Event.LIVE_READINGS_FREQUENCY_TOO_HIGH) tooHigh.add(argument);
            }, IEventsInterface.EventType.LIVE_READING);
            sdk.api.startLiveReading(id(available, 3), 100); // under 175 ms
            StartedSdk.waitFor("the frequency error", () -> !tooHigh.isEmpty());
            // The refusal's argument is the refused LiveReadingId itself.
            assertEquals(id(available, 3), tooHigh.get(0));
            // A refused reading never posts LIVE_READINGS_STARTED.
            assertFalse(sdk.seen(Event.LIVE_READINGS_STARTED));

            // the odometer is not supported by the emulated car: no sample
            assertNull(sdk.<LiveReadingSample>call(callback -> sdk.api.sampleLiveReading(id(available, 33), callback)));
        } finally {
            sdk.close();
        }
    }

    private static Map<Integer, Boolean> byId(Map<LiveReadingId, Boolean> available) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so two entries with the
        // same id would fail here.
        return available.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().id, Map.Entry::getValue));
    }

    private static LiveReadingId id(Map<LiveReadingId, Boolean> available, int id) {
        // Takes the first key with the id; orElseThrow fails the test with NoSuchElementException
        // when no key has it.
        return available.keySet().stream().filter(k -> k.id == id).findFirst().orElseThrow();
    }

    private static List<LiveReadingSampleInternal> of(List<LiveReadingSampleInternal> received, int id) {
        // Samples with a null pid are skipped, so only decoded samples of the given id are
        // counted.
        return received.stream().filter(s -> s.pid != null && s.pid.id == id).collect(Collectors.toList());
    }

    private static boolean inRange(LiveReadingSample sample, float from, float to) {
        // parseFloat throws on a null value, so only decoded samples can be checked. For example,
        // "87.5" with from 10 and to 140 passes, since both bounds are inclusive.
        float value = Float.parseFloat(sample.value);
        return value >= from && value <= to; // the emulator draws from [from, to), rounded to the decimals it sends
    }
}
