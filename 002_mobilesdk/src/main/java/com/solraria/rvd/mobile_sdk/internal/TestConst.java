/*
 * Holds fixed identifiers, service base URLs and a firmware version string for tests, plus a
 * helper that finds a test resource file relative to the working directory. The constants are
 * plain values with no shared state, and the helper is the only behaviour.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.VisibleForTesting;

import java.io.File;

//Constants and helpers for tests.
@Deprecated
public class TestConst {
    public static final String TEST_APP_UUID = "00000000-0000-0000-0000-000000000000";

    public static final String TEST_DEVICE_SERIAL_3375 = "1395.002002201100000000000003375";
    public static final String TEST_DEVICE_SERIAL_GLTESTDEVICE = "GLDevice";

    public static final String API_APD = "https://apd.uat.service.example/";
    public static final String API_MASTER_DATA = "https://api.service.example/v1/";
    public static final String API_DCS = "https://dcs.uat.service.example/";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_BINDING = "https://binding.gateway.example/prelive/";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_HDP = "https://hdp.uat.service.example/";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_DATA_ROUTER = "https://router.gateway.example/prelive/";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String GEOLOCATION_RESOLVER= "https://example.com/";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_REPORTS= "https://reporting.service.example/v1/";

    public static final String FW_VERSION_1_4_6_STR= "1.4.6";

    /**
     * Tries the path under the mobile_sdk subfolder first, then the bare working-directory path,
     * and prints each candidate's absolute path and existence to stdout so a failing test shows
     * where it looked.
     */
    public static File getFileFromRawFolder(final String fileNameFromSrc) {
        System.out.println("getFileFromRawFolder, fileName: " + fileNameFromSrc);
        String prePath1 = "./mobile_sdk/"; 
        String prePath2 = "./";

        File fileEclipse = new File(prePath1 + fileNameFromSrc);
        System.out.println("File exist (1st): " + fileEclipse.exists() + ", path:" + fileEclipse.getAbsolutePath());
        if (fileEclipse.exists()) {
            return fileEclipse;
        }

        fileEclipse = new File(prePath2 + fileNameFromSrc);
        System.out.println("File exist (2nd): " + fileEclipse.exists() + ", path:" + fileEclipse.getAbsolutePath());
        if (fileEclipse.exists()) {
        	return fileEclipse;
        }
        // When neither candidate exists, the second File is still returned, so callers must check
        // exists() before reading it.
        return fileEclipse;
    }
}
