/*
 * Drives the subscription flow end to end through a started SDK. It lists the offered
 * subscriptions, checks that saving an unknown one fails with NOT_FOUND and stores nothing, then
 * saves a known one and checks that the backend and the SDK both report it. The DONGLE listener is
 * registered before any save and collects every frame the SDK writes, so reboots are counted from
 * the SDK's own traffic to the dongle. Saving the same subscription a second time must add no
 * reboot.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

    @Test
    public void offersTheCatalogueSavesTheSelectionAndRebootsTheDongleOnAChange() throws Exception {
        StartedSdk sdk = StartedSdk.initialised();
        try {
            // The calls below need the application to be available, so the test waits for that
            // event first; this keeps the catalogue request from racing start-up.
            sdk.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            // A CopyOnWriteArrayList is used because the listener adds frames from the SDK's
            // thread while the test thread streams over the list in reboots.
            List<DongleRequest> written = new CopyOnWriteArrayList<>();
            sdk.api.addNotificationListener((event, argument) -> {
                if (event == IEventsInterface.Event.DONGLE_WRITE) written.add(DongleRequest.create((byte[]) argument));
            }, IEventsInterface.EventType.DONGLE);

            AvailableSubscriptions offered = sdk.call(sdk.api::getAvailableSubscriptions);
            assertNull(offered.getCurrentSubscriptionId());
            Subscription chosen = offered.getSubscriptions().get(1);
            assertEquals("a3d8e7b2-1f46-4e0c-8b2d-7c9e5a6f1d34", chosen.getUuid());

            // a subscription the backend does not know: its 404 comes back as NetworkError.NOT_FOUND, nothing is saved
            Subscription unknown = new Subscription.Builder().setUuid("no-such-subscription").createSubscription();
            // sdk.call reports a failed callback as an ExecutionException whose cause is the
            // SDKException, which is why getCause is unwrapped below.
            ExecutionException notFound = assertThrows(ExecutionException.class,
                    () -> sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(unknown, callback)));
            assertTrue(((SDKException) notFound.getCause()).ofType(NetworkError.NOT_FOUND));
            assertNull(sdk.backend.selectedApplication("000000006666"));

            sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(chosen, callback));
            assertEquals(chosen.getUuid(), sdk.backend.selectedApplication("000000006666"));
            assertEquals(chosen.getUuid(), sdk.<AvailableSubscriptions>call(sdk.api::getAvailableSubscriptions).getCurrentSubscriptionId());
            // The reboot frame is written asynchronously after the save has returned, so the count
            // is polled until it reaches one before it is asserted.
            StartedSdk.waitFor("the reboot request", () -> reboots(written) == 1);
            assertEquals(1, reboots(written));

            // the same subscription again changes nothing, so the dongle is not rebooted
            sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(chosen, callback));
            assertEquals(1, reboots(written));
        } finally {
            sdk.close();
        }
    }

    /**
     * Counts only UPDATE_FIRMWARE frames whose single parameter is the Reboot operation code.
     * Other update operations, and frames with more than one parameter, are not counted.
     */
    private static long reboots(List<DongleRequest> written) {
        return written.stream().filter(r -> r.cmd == EDongleCommand.UPDATE_FIRMWARE
                && r.params.length == 1 && r.params[0] == EUpdateOperation.Reboot.getCode()).count();
    }
}
