/*
 * Follows a first start: the SDK initialises, connects to the emulated dongle, signs in, loads
 * service discovery from the backend and gets the device record for the dongle's serial. Selecting
 * the first subscription and reconnecting then ends in LICENSE_INVALID with no vehicle connected.
 * Destroy leaves the singleton uninitialised.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startsConnectsToTheDongleSignsInAndIsRefusedALicence() throws Exception {
        StartedSdk sdk = StartedSdk.initialised();
        try {
            sdk.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            assertTrue(sdk.api.isInitialized());
            assertTrue(sdk.api.isDongleConnected());
            assertTrue(sdk.seen(IEventsInterface.Event.AUTHENTICATION_SUCCESS));
            assertTrue(sdk.seen(IEventsInterface.Event.DONGLE_STATE_CONNECTED));
            // The service-discovery document was fetched from the URL the constructor stored in
            // the preferences.
            assertTrue(sdk.backend.requests().contains("GET /sd.json"));
            // the device record is the one of the serial the emulator reports
            assertEquals("000000006666", sdk.backend.device("000000006666").get("unique_serial_number").getAsString());

            sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(
                    sdk.<AvailableSubscriptions>call(sdk.api::getAvailableSubscriptions).getSubscriptions().get(0), callback));
            // The reconnect runs the licence check with the saved subscription, which the licence
            // server refuses.
            sdk.api.connectManuallyToDongle(null);
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            assertTrue(sdk.seen(IEventsInterface.Event.LICENSE_INVALID));
            assertFalse(sdk.api.isVehicleConnected());

            sdk.api.destroy();
            assertFalse(SDKApi.INSTANCE.isInitialized());
        } finally {
            sdk.close();
        }
    }
}
