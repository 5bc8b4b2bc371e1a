/*
 * Compares two dotted version strings after FirmwareUpdateUtils turns both into number arrays.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;

public class VersionHelper {

    /**
     * True when the "x.y.z" version is the same as or newer than the minimum; a missing version
     * counts as 0.0.0.
     */
    public static boolean isVersionAtLeast(@Nullable String version, @Nullable String minimumVersion) {
        // Only the sign of compareVersion is used, and a result of zero counts as meeting the
        // minimum.
        return FirmwareUpdateUtils.compareVersion(
                FirmwareUpdateUtils.firmwareStringToArray(version),
                FirmwareUpdateUtils.firmwareStringToArray(minimumVersion)) <= 0;
    }
}
