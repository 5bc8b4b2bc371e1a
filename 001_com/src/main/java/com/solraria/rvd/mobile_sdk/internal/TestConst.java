/*
 * Test-only constants: service base addresses, test identifiers and a firmware version string. A
 * helper finds a file by trying two base paths relative to the working directory.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import java.io.File;

/**Constants used by tests.*/
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TestConst {

    public static final String API_MASTER_DATA = "https://api.vendor.example/v1/";

    public static final String API_DCS = "https://dcs.uat.vendor.example/";

    public static final String TEST_APP_UUID = "<TEST_APP_UUID>";
    public static final String TEST_DEVICE_SERIAL_3375 = "0000.000000000000000000000000000";
    public static final String TEST_DEVICE_SERIAL_GLTESTDEVICE = "GLDevice";

    public static final String API_APD = "https://apd.uat.vendor.example/";

    /**
     * otherwise = PRIVATE makes lint flag any use of these addresses outside tests.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_BINDING = "https://binding.vendor.example/prelive/";

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_HDP = "https://hdp.uat.vendor.example/";

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_DATA_ROUTER = "https://data-router.vendor.example/prelive/";

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String GEOLOCATION_RESOLVER = "https://example.com/";

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static final String API_REPORTS = "https://reporting.vendor.example/v1/";

//FW test utils
    public static final String FW_VERSION_1_4_6_STR = "1.4.6";

     /**@return File ./mobile_sdk/<fileName> if exists, if not returns ./<fileName> from the working dir*/
    public static File getFileFromRawFolder(String fileNameFromSrc) {
        System.out.println("getFileFromRawFolder, fileName: " + fileNameFromSrc);

        // Tried in order, so a file under mobile_sdk wins over a file of the same name in the
        // working directory.
        String prePath1 = "./mobile_sdk/";
        String prePath2 = "./";

        File f = new File(prePath1 + fileNameFromSrc);
        System.out.println("File exist (1st): " + f.exists() + ", path:" + f.getAbsolutePath());
        if (f.exists()) {
            return f;
        }

        f = new File(prePath2 + fileNameFromSrc);
        System.out.println("File exist (2nd): " + f.exists() + ", path:" + f.getAbsolutePath());
        if (f.exists()) {
            return f;
        }

        // Neither path exists at this point, yet the second File is returned rather than null, so
        // callers must check exists(); a name found in neither place, such as fw.bin, gives
        // ./fw.bin.
        return f;
    }
}
