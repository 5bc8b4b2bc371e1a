/*
 * Checks the vehicle data upload. After a GPS fix is sent and reading scheduling is started, the
 * test waits for the first vehicle_data post the backend stores for the dongle's serial. It then
 * inspects that post's JSON: the header fields, the GPS values in clear, and the encrypted reading
 * entries.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VehicleDataUploadJobTest {

    private static final String SN = "000000006666"; // the emulated dongle's serial

    @Test
    public void sendsTheBufferedReadingsAndGpsFixToTheDataRouter() throws Exception {
        // MANAGED subscription with RVD data management; CAR_CONNECTED started the transmitter
        StartedSdk sdk = StartedSdk.behindLicenceCheck();
        try {
            assertEquals(1024 * 1024, sdk.api.configuration().getVehicleBufferSizeInBytes());
            assertEquals(2000, sdk.api.configuration().getVehiclePackageSize());
            sdk.api.sendGpsLocation(new GpsLocation(48.137, 11.575, 1700000000000L));
            // Starts the reading schedule taken from the subscription. That schedule produces the
            // readings whose ids are checked in the encrypted payload below.
            SDKApi.INSTANCE.getLiveReadingsController().maybeStartSchedulingParametersFromSubscription();

            // the first send, 10 s after the car connected, authorised with the data transmission token
            StartedSdk.waitFor("vehicle data at the backend", () -> !sdk.backend.stored("vehicle_data", SN).isEmpty());
            // Only the first stored post, at index 0, is inspected; later posts may arrive while
            // the test runs.
            JsonObject sent = JsonParser.parseString(sdk.backend.stored("vehicle_data", SN).get(0)).getAsJsonObject();
            assertEquals("1.0.0", sent.get("vd_version").getAsString());
            assertEquals("WBAPX31010C015475", sent.get("vin").getAsString()); // the emulated car's VIN
            assertEquals(SN, sent.get("device_serial").getAsString());
            assertEquals("419", sent.get("cov_release").getAsString()); // the emulated dongle's coverage

            List<String> gps = new ArrayList<>();
            // Each clear payload entry carries its value under "v". Latitude and longitude are
            // compared as strings, in that order.
            for (JsonElement item : sent.getAsJsonArray("payload")) gps.add(item.getAsJsonObject().get("v").getAsString());
            assertEquals(List.of("48.137", "11.575"), gps);
            // the scheduled readings 2 and 3, encrypted by the dongle, their id in clear in front
            Set<Integer> readings = new HashSet<>();
            for (JsonElement item : sent.getAsJsonObject("encrypted").getAsJsonArray("payload")) {
                assertEquals("para", item.getAsJsonObject().get("tp").getAsString());
                // Byte 1 of the decoded ct holds the reading id. Collecting the ids into a Set
                // means only which ids appeared is checked, not their order or how often they
                // occur.
                readings.add((int) Base64.getDecoder().decode(item.getAsJsonObject().get("ct").getAsString())[1]);
            }
            assertEquals(Set.of(2, 3), readings);
        } finally {
            sdk.close();
        }
    }
}
