/*
 * Destroys a started SDK and checks that every API call, and the service's getRvdApi, then
 * refuses. It then starts a second SDK in the same process and checks that it connects to the
 * dongle again and finds the same device record. The SDK singleton outlives the first StartedSdk,
 * which is why a late disconnect is replayed into it between the two starts.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartJobTest {

    @Test
    public void aDestroyedSdkRefusesCallsAndStartsAgain() throws Exception {
        StartedSdk first = StartedSdk.initialised();
        try {
            RvdApi api = first.api;
            first.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            api.destroy();
            // After destroy, isInitialized is the one call that still answers; the others throw
            // IllegalStateException.
            assertFalse(api.isInitialized());
            assertThrows(IllegalStateException.class, api::isDongleConnected);
            assertThrows(IllegalStateException.class, api::isBackendConnected);
            assertThrows(IllegalStateException.class, api::createCallbackGroup);
            assertThrows(IllegalStateException.class, () -> api.getAvailableSubscriptions(new CallbackGroupJobTest.Heard<>(null)));
            assertThrows(IllegalStateException.class, () -> api.connectManuallyToDongle(null));
            assertThrows(IllegalStateException.class, () -> api.setDongleToPairTo("11:22:33:44:55:66"));
            // A second destroy is refused as well.
            assertThrows(IllegalStateException.class, api::destroy);
            // A freshly set-up service has no API once the SDK is destroyed; it reports this as an
            // SDKException of type SDK_NOT_INITIALIZED.
            SDKException noApi = assertThrows(SDKException.class, () -> Robolectric.setupService(RvdIntentService.class).getRvdApi());
            assertTrue(noApi.ofType(SDKStateError.SDK_NOT_INITIALIZED));
        } finally {
            // close skips destroy, since the SDK is no longer initialised, but still stops the
            // first backend.
            first.close();
        }
        // the stopped client's DONGLE_STATE_DISCONNECTED reaches the SDK's own listener after destroy, as the
        // dispatcher's thread can deliver it; the next start still talks to the dongle it selects
        SDKApi.INSTANCE.onNotification(IEventsInterface.Event.DONGLE_STATE_DISCONNECTED, null);

        // A new backend and service; the connected event and the device record show that the
        // replayed disconnect did not lose the dongle selection.
        StartedSdk second = StartedSdk.initialised();
        try {
            second.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            assertTrue(second.seen(IEventsInterface.Event.DONGLE_STATE_CONNECTED));
            assertTrue(second.api.isDongleConnected());
            assertEquals("000000006666", second.backend.device("000000006666").get("unique_serial_number").getAsString());
            assertEquals("000000006666", second.<DongleInformation>call(second.api::getDongleInformation).sn);
        } finally {
            second.close();
        }
    }
}
