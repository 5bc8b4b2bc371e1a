package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.errors.DongleResponseError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class DongleFactsJobTest {

    @Test
    public void reportsTheDongleTheLinkAndTheRefusedLicenceAndReconnectsOnRequest() throws Exception {
        StartedSdk sdk = StartedSdk.connected();
        try {
            RvdApi api = sdk.api;
            assertTrue(api.isBluetoothConnectivityAvailable());
            assertTrue(api.isNetworkConnectivityAvailable());
            assertTrue(api.isDongleConnected());
            assertTrue(api.isBackendConnected());
            assertFalse(api.isVehicleConnected());
            assertEquals(LicenseStatus.LicenceState.INVALID, api.getDongleLicenseStatus().getState());

            // serial and versions as the emulator reports them, the address of the Bluetooth link
            DongleInformation dongle = sdk.call(api::getDongleInformation);
            assertEquals("000000006666", dongle.sn);
            assertEquals("0.0.1", dongle.appVersion);
            assertEquals("LCP VDC Dongle HW V3", dongle.name);
            assertEquals("11:22:33:44:55:66", dongle.mac);

            AboutInformation about = sdk.call(api::getAboutInformation);
            assertEquals(api.getSdkVersion(), about.getSdkVersion());
            assertEquals("000000006666", about.getDeviceSerialNumber());
            assertEquals("WBAPX31010C015475", about.getCurrentVin());

            assertTrue(sdk.<Boolean>call(api::deleteAndroidDevicesTrustedByDongle));

            BluetoothDongle known = new BluetoothDongle() {
                public String getName() {
                    return dongle.name;
                }

                public String getAddress() {
                    return dongle.mac;
                }
            };
            sdk.events.clear();
            api.setDongleToConnectTo(known);
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            assertTrue(sdk.seen(IEventsInterface.Event.DONGLE_STATE_CONNECTED));

            // a manual connection runs the chain again, up to the licence the dongle does not hold
            sdk.events.clear();
            ExecutionException refused = assertThrows(ExecutionException.class,
                    () -> sdk.<Void>call(callback -> api.connectManuallyToDongle(known, callback)));
            assertTrue(((SDKException) refused.getCause()).ofType(DongleResponseError.VALID_LICENSE_REQUIRED));
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            assertTrue(sdk.seen(IEventsInterface.Event.LICENSE_INVALID));

            // a dongle chosen for pairing that discovery never offered (BLUETOOTH_PAIR_TO) fails the pending connection
            sdk.events.clear();
            ExecutionException notOffered = assertThrows(ExecutionException.class, () -> sdk.<Void>call(callback -> {
                api.connectManuallyToDongle(known, callback);
                api.setDongleToPairTo(known.getAddress());
            }));
            assertEquals("Empty 'boundedDongleDevices' list", notOffered.getCause().getMessage());
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
        } finally {
            sdk.close();
        }
    }
}
