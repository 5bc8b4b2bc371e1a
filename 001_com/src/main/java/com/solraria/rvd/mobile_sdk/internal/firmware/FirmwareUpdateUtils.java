/*
 * Helpers for the firmware update flow: they parse version strings such as v1.2.3 into three
 * integers, order two versions, and read or delete files in app-private storage by name. The
 * string form of compareVersion parses both sides with firmwareStringToArray and then defers to
 * the array form.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FirmwareUpdateUtils {

    private static final String TAG = "FIRMW";

    /**
     * Comparing two complete versions in format: 1.2.3
     * @param version1 full firmware version string
     * @param version2 full firmware version string
     * @return 0 if versions are the same, 1 if version2 is newer then version1, -1 - if version2 is older then version1
     */
    public static int compareVersion(@NonNull String version1, @NonNull String version2) {
        MobileLogger.d(TAG, "comparing versions 1: " + version1 + ", 2: " + version2);
        int[] x = firmwareStringToArray(version1);
        int[] y = firmwareStringToArray(version2);
        return compareVersion(x, y);
    }

    /**
     * Comparing two complete versions: major, mid, minor
     * @param version1 complete version of first firmware: major, mid, minor
     * @param version2 complete version of second firmware: major, mid, minor
     * @return 0 if versions are the same, 1 if version2 is newer then version1, -1 - if version2 is older then version1
     */
    public static int compareVersion(@NonNull @Size(3) int version1[],
                                     @NonNull @Size(3) int version2[]) {
        // Compares major, then mid, then minor, and returns at the first difference: [1,2,3]
        // against [1,3,0] stops at index 1 and returns 1 because 3 > 2. Both arrays need at least
        // three elements.
        for(int j = 0; j < 3; j++) {
            if(version1[j] != version2[j]) {
                return version2[j] > version1[j]? 1: -1;
            }
        }
        return 0;
    }

    /**
     * Every null or empty input gets this same shared instance, so callers must treat the result
     * as read-only.
     */
    private static final int[] DEFAULT_EMPTY_VERSION = {0, 0, 0};

    /**
     * Converts string firmware version to array
     * @param strVersion String representing firmware version. Must be in format: v/V[major].[mid].[minor]
     * Every part of version is taken as integer staring from highest to lowest, any remaining parts are treated as "0"
     * @return version in array format, if passed version is null or empty strings, default version is returned {0, 0, 0}
     */
    @Size(3)
    public static int[] firmwareStringToArray(@Nullable String strVersion) {
        if(Utils.isNullOrEmpty(strVersion)) {
            return DEFAULT_EMPTY_VERSION;
        }

        // Case and surrounding spaces are dropped first, so " V1.2 " becomes "1.2" once the prefix
        // is removed.
        strVersion = strVersion.toLowerCase().trim();
        if(strVersion.startsWith("v")) {
            strVersion = strVersion.substring(1, strVersion.length());
        }

        String parts[] = strVersion.split("\\.");
        int result[] = new int[3];
        for(int i = 0; i < 3; i++) {
            if(parts.length - 1 >= i) {
                result[i] = Integer.parseInt(parts[i]);
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    public static byte[] readAndroidFile(Context ctx, String name) throws IOException {
        // Reads the whole private file into memory.
        return StreamUtils.streamToByteArray(ctx.openFileInput(name));
    }

    public static boolean deleteAndroidFile(@NonNull Context ctx, String name) {
       // Returns false both when the file was not deleted and when deleteFile threw; the exception
       // is only logged.
       try {
           return ctx.deleteFile(name);
       } catch(Exception ioe) {
           MobileLogger.i(TAG, "Error during deleting file: " + ioe.getMessage(), ioe);
       }
       return false;
    }
}
