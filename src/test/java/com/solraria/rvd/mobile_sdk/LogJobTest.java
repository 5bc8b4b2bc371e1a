/*
 * Logs an app bug through the API and checks the line written to the SDK's log file. It then
 * reconnects the dongle and checks that the closed file was uploaded to the backend under the
 * dongle's serial and deleted locally. After destroy, the same logging call is refused.
 */
package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogJobTest {

    @Test
    public void logsABugToTheFileAndUploadsItAtTheNextDongleConnection() throws Exception {
        StartedSdk sdk = StartedSdk.initialised();
        try {
            sdk.waitFor(Event.DONGLE_STATE_CONNECTED);
            // nanoTime makes the text unique, so a line from an earlier run cannot match the
            // upload check.
            String bug = "Speed reading froze at 88 km/h " + System.nanoTime();
            sdk.api.logABug(bug);
            File log = new File(sdk.app.getFilesDir(), "logs/rvd-sdk.log");
            // The fields are tab-separated and the line ends with a newline, as written to the
            // file.
            assertTrue(Files.readString(log.toPath()).contains("W-APP\t#API\t-\t" + bug + "\n"));

            // each DONGLE_STATE_CONNECTED closes the log file and uploads the closed files
            sdk.events.clear();
            sdk.api.connectManuallyToDongle(null);
            // The wait polls the backend's stored uploads for the dongle until one contains the
            // bug's text.
            StartedSdk.waitFor("the bug's line at the log upload", () -> sdk.backend.stored("log_upload", "000000006666").stream().anyMatch(s -> s.contains(bug)));
            List<String> uploaded = sdk.backend.stored("log_upload", "000000006666");
            assertTrue(sdk.seen(Event.DONGLE_STATE_CONNECTED));
            assertTrue(uploaded.get(uploaded.size() - 1).contains("W-APP\t#API\t-\t" + bug + "\n"));
            // an uploaded file is deleted
            StartedSdk.waitFor("the uploaded log files deleted", () -> new File(sdk.app.getFilesDir(), "logs").list().length <= 1);
            assertEquals(0, new File(sdk.app.getFilesDir(), "logs").list((dir, name) -> !name.equals("rvd-sdk.log")).length);

            sdk.api.destroy();
            // After destroy, logging throws like the other API calls.
            assertThrows(IllegalStateException.class, () -> sdk.api.logABug(bug));
        } finally {
            sdk.close();
        }
    }
}
