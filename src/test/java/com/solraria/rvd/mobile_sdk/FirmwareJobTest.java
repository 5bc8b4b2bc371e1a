/*
 * Walks one firmware update end to end against the emulated dongle and the backend. It covers the
 * check made at connect, the download with its verification, the installation into the dongle, the
 * check after the dongle comes back, and the refusals once nothing is left. A notification
 * listener keeps the last non-null argument of each event in a map, which the assertions read.
 * StartedSdk's event list drives the waits. The finally block restores the emulator's static
 * state, so later tests start from the factory version outside bootloader mode.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.JsonElement;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.errors.FirmwareDownloadError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleEmulatorImpl;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleResponseGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class FirmwareJobTest {

    @Test
    public void checksDownloadsAndInstallsTheNewerFirmwareAndReportsIt() throws Exception {
        // the phone's battery as Android reports it (sticky ACTION_BATTERY_CHANGED): 80 %, not charging
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The emulator's application version is static and the installation changes it, so it is
        // saved here and put back in the finally block.
        String factoryVersion = DongleResponseGenerator.appVersion;
        StartedSdk sdk = StartedSdk.initialised();
        // Only the latest argument per event is kept. A later post of the same event overwrites
        // it, so the progress entries end up holding the final value.
        Map<Event, Object> last = new ConcurrentHashMap<>();
        sdk.api.addNotificationListener((event, argument) -> {
            // ConcurrentHashMap rejects null values, so events without an argument are skipped
            // rather than stored.
            if (argument != null) last.put(event, argument);
        });
        try {
            // the check at connect: the emulated dongle has 0.0.1, the backend's catalogue offers 0.0.2
            sdk.waitFor(Event.UPDATE_AVAILABLE);
            FirmwareCheck check = (FirmwareCheck) last.get(Event.UPDATE_AVAILABLE);
            assertEquals("0.0.1", check.deviceAPPVersion);
            assertEquals("0.0.2", check.latestAPPVersion);
            assertEquals(sdk.backend.baseUrl() + "firmware/lcp-app-0.0.2", check.latestAPPdlUrl);
            assertTrue(check.canAPPUpdateBeMade);
            // No download has run yet, so progress is still zero.
            assertEquals(0f, sdk.api.getFirmwareUpdateStatus().progress, 0f);

            // download with its MD5 check, then the advisory checks: phone battery, then the car battery (12.8 V)
            sdk.api.startDownloadUpdate();
            // the grey-area warning also comes as FIRMWARE_INSTALLATION_ERROR; let it land before the clear below
            StartedSdk.waitFor("the verification result and the installation error", () -> sdk.seen(Event.UPDATE_VERIFICATION_RESULT) && sdk.seen(Event.FIRMWARE_INSTALLATION_ERROR));
            assertTrue(sdk.seen(Event.UPDATE_DOWNLOAD_STARTED));
            // The last download progress posted is 1f, the whole file.
            assertEquals(1f, last.get(Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED));
            assertEquals(FirmwareCheckResults.OK_VOLTAGE_GREY_AREA_WARNING, last.get(Event.UPDATE_VERIFICATION_RESULT));
            assertTrue(sdk.backend.requests().contains("GET /firmware/lcp-app-0.0.2"));
            FirmwareUpdateStatus status = sdk.api.getFirmwareUpdateStatus();
            assertEquals(FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD, status.phase);
            assertEquals(1f, status.progress, 0f);
            // The download has ended: the phase stays FIRMWARE_DOWNLOAD at full progress, but
            // nothing is running.
            assertFalse(status.isStarted);

            // installation into the dongle: reboot to its bootloader, erase, 7 blocks, checksum, reboot
            sdk.events.clear();
            sdk.api.startFirmwareInstallation();
            // Read straight after the call, before any looper run, the status already shows the
            // installation phase as started.
            status = sdk.api.getFirmwareUpdateStatus();
            assertEquals(FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_INSTALLATION, status.phase);
            assertTrue(status.isStarted);
            // The wait is 120 s instead of the default 30, as the installation reboots the dongle
            // twice and writes every block. It ends on either outcome, so an error fails the
            // assertions instead of timing out.
            StartedSdk.waitFor("the installation to end", 120, () -> sdk.seen(Event.FIRMWARE_INSTALLATION_FINISHED) || sdk.seen(Event.FIRMWARE_INSTALLATION_ERROR));
            assertTrue(sdk.seen(Event.FIRMWARE_INSTALLATION_STARTED));
            assertTrue(sdk.seen(Event.FIRMWARE_INSTALLATION_FINISHED));
            assertFalse(sdk.seen(Event.FIRMWARE_INSTALLATION_ERROR));
            assertEquals(1f, last.get(Event.FIRMWARE_INSTALLATION_PROGRESS_CHANGED));
            // the check after the dongle is back finds nothing newer
            sdk.waitFor(Event.UPDATE_NOT_AVAILABLE);
            assertTrue(sdk.seen(Event.UPDATE_NOT_AVAILABLE));
            assertFalse(sdk.api.getFirmwareUpdateStatus().isStarted);
            // the dongle now runs 0.0.2 and the backend's device record says so
            assertEquals("0.0.2", sdk.<DongleInformation>call(sdk.api::getDongleInformation).appVersion);
            String app = null;
            // Scans the device record's installed_firmware entries. The last LCP_APP entry wins,
            // and app stays null if there is none.
            for (JsonElement fw : sdk.backend.device("000000006666").getAsJsonArray("installed_firmware")) {
                if (fw.getAsJsonObject().get("type").getAsString().equals("LCP_APP")) app = fw.getAsJsonObject().get("version").getAsString();
            }
            assertEquals("0.0.2", app);

            // nothing left to download; nothing downloaded to install
            sdk.api.startDownloadUpdate();
            sdk.waitFor(Event.UPDATE_DOWNLOAD_ERROR);
            // The download error carries an SDKException whose type says no newer firmware exists.
            assertTrue(((SDKException) last.get(Event.UPDATE_DOWNLOAD_ERROR)).ofType(FirmwareDownloadError.NO_NEW_FIRMWARE_AVAILABLE));
            sdk.events.clear();
            sdk.api.startFirmwareInstallation();
            // With nothing downloaded, the installation call neither starts nor posts
            // FIRMWARE_INSTALLATION_STARTED.
            assertFalse(sdk.api.getFirmwareUpdateStatus().isStarted);
            assertFalse(sdk.seen(Event.FIRMWARE_INSTALLATION_STARTED));
        } finally {
            // sdk.close() runs before the emulator is reset, so the SDK is destroyed before its
            // dongle's static state changes.
            sdk.close();
            DongleResponseGenerator.appVersion = factoryVersion;
            DongleEmulatorImpl.INSTANCE.config.setBootLoaderMode(false);
        }
    }
}
