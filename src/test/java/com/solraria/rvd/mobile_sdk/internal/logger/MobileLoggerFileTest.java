/*
 * Sets the SDK logger's level to INFO and logs one info message and one debug message. It then
 * reads logs/rvd-sdk.log under the app's files folder. The info line must be there, in its
 * tab-separated layout with its placeholders filled, and the debug line must not.
 */
package com.solraria.rvd.mobile_sdk.internal.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MobileLoggerFileTest {

    @Test
    public void aMessageAtTheLevelReachesTheLogFileAndOneBelowDoesNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoggerBackend.init(context);
        LoggerBackend.instance().setLogLevel(null, LogLevel.INFO);
        MobileLogger logger = MobileLogger.forSdk().inClass("file test");

        logger.atInfo().log("kept {} of {}", 1, 2);
        logger.atDebug().log("dropped debug line");
        LoggerBackend.instance().cancelLogUploader();

        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "logs/rvd-sdk.log").toPath()), StandardCharsets.UTF_8);
        // The expected line shows the layout. It starts with the level letter and origin, followed
        // by the class label upper-cased with its space turned into a hyphen ("file test" becomes
        // "#FILE-TEST"). Next comes a dash field, and last the message, with each {} replaced in
        // order: "kept 1 of 2".
        assertTrue(log, log.contains("I-SDK\t#FILE-TEST\t-\tkept 1 of 2"));
        assertFalse(log, log.contains("dropped debug line"));
    }
}
