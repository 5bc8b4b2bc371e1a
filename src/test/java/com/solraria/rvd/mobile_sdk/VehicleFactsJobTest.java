/*
 * Covers the vehicle facts calls. The first test has a logged-on vehicle: it reads the VIN, sees
 * getVehicleInformation fail with NOT_FOUND, posts a vehicle over a device client session, then
 * reads that vehicle back and checks that it is not moving. The second test uses an SDK whose
 * licence check was refused. It checks that each vehicle call throws IllegalStateException with a
 * fixed message.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class VehicleFactsJobTest {

    @Test
    public void readsTheVinTheVehicleRecordAndWhetherTheVehicleMoves() throws Exception {
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        try {
            // no saved binding configuration: the VIN is read from the dongle (GET_VIN)
            String vin = sdk.call(sdk.api::getVehicleVin);
            assertEquals("WBAPX31010C015475", vin);

            // nor a vehicle at the backend yet
            ExecutionException notFound = assertThrows(ExecutionException.class, () -> sdk.<VehicleInfo>call(sdk.api::getVehicleInformation));
            assertTrue(((SDKException) notFound.getCause()).ofType(NetworkError.NOT_FOUND));

            // the vehicle posted as the binding posts it (StepAssignDongleToDevice) comes back from the backend
            VehicleWithApplication vehicle = new VehicleWithApplication();
            vehicle.setVin(vin);
            vehicle.setMake("BMW");
            vehicle.setModel("X1");
            vehicle.setModelYear("2012");
            vehicle.setkType("12345");
            // The serial comes from the SDK's paired device info, so the post targets the same
            // device the SDK later reads its vehicle from.
            String sn = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
            // The vehicle is posted over a device client session, outside the SDK's public API.
            // ApiCallback and createVehicleForDevice both receive the callback that sdk.call waits
            // on.
            sdk.<Void>call(callback -> NetworkFactory.createDeviceClientSession(sdk.app).runOnClient(
                    new ApiCallback<>(callback, client -> client.createVehicleForDevice(sn, vehicle, null, callback))));
            VehicleInfo info = sdk.call(sdk.api::getVehicleInformation);
            // Joining the five fields into one string lets a single assertion show every field at
            // once when any of them differs.
            assertEquals(vin + " BMW X1 2012 12345", String.join(" ", info.getVin(), info.getManufacturer(), info.getModel(), info.getModelYear(), info.getkType()));

            // the emulated dongle sends no EVENTS frame, so the vehicle counts as standing
            assertFalse(sdk.api.isVehicleMoving());
            // Besides the query returning false, no CAR_MOVING event may have been seen.
            assertFalse(sdk.seen(IEventsInterface.Event.CAR_MOVING));
        } finally {
            sdk.close();
        }
    }

    @Test
    public void vehicleCallsBeforeTheVehicleIsConnectedAreRefused() throws Exception {
        // connected, but the licence check refused: no vehicle logged on
        StartedSdk sdk = StartedSdk.connected();
        try {
            // This is the precondition for everything below: every call is refused because no
            // vehicle is connected.
            assertFalse(sdk.api.isVehicleConnected());
            assertEquals("Vehicle is not connected!", assertThrows(IllegalStateException.class,
                    () -> sdk.call(sdk.api::readDiagnosticTroubleCodes)).getMessage());
            assertEquals("Vehicle is not connected!", assertThrows(IllegalStateException.class,
                    () -> sdk.call(sdk.api::getVehicleVin)).getMessage());
            assertEquals("Vehicle is not connected!", assertThrows(IllegalStateException.class,
                    () -> sdk.call(sdk.api::getVehicleInformation)).getMessage());
            // isVehicleMoving returns its answer directly and uses its own wording, so it is
            // called without sdk.call and has a different expected message.
            assertEquals("Vehicle isn't connected!", assertThrows(IllegalStateException.class, sdk.api::isVehicleMoving).getMessage());
        } finally {
            sdk.close();
        }
    }
}
