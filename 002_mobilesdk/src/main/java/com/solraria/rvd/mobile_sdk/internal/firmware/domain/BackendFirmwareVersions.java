/*
 * Holds the version string and download URL of the APP, PBL and SBL firmware, built either from a
 * backend compatibility list or from six explicit values. The list constructor runs each entry's
 * type string through EFirmwareType.isSameType, trying APP, then PBL, then SBL, and fills the
 * matching pair of fields. If several entries match the same type, the last one wins. Entries that
 * match none are ignored, and any type with no entry keeps null version and URL, which the getters
 * return as is.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.domain;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;

public class BackendFirmwareVersions {

    String appVersion;
    String appUrl;

    String pblVersion;
    String pblUrl;

    String sblVersion;
    String sblUrl;

    public BackendFirmwareVersions(FirmwareCompatibilityList compatibilityList) {

        // The list must be non-null, and each entry's firmware type must be non-null, because
        // isSameType calls toLowerCase on it.
        for (FirmwareCompatibilityDetail firmwareDetails : compatibilityList) {
            // Matching is case-insensitive, by prefix of the backend value or by exact alternate
            // name, so "lcp_1bl_v2" and "PBL" both land in the PBL fields.
            if (EFirmwareType.APP.isSameType(firmwareDetails.getFirmwareType())) {
                appVersion = firmwareDetails.getFirmwareVersion();
                appUrl = firmwareDetails.getDownloadUrl();
            } else if (EFirmwareType.PBL.isSameType(firmwareDetails.getFirmwareType())) {
                pblVersion = firmwareDetails.getFirmwareVersion();
                pblUrl = firmwareDetails.getDownloadUrl();
            } else if (EFirmwareType.SBL.isSameType(firmwareDetails.getFirmwareType())) {
                sblVersion = firmwareDetails.getFirmwareVersion();
                sblUrl = firmwareDetails.getDownloadUrl();
            }
        }
    }

    public BackendFirmwareVersions(String appVersion, String appUrl, String pblVersion, String pblUrl, String sblVersion, String sblUrl) {
        this.appVersion = appVersion;
        this.appUrl = appUrl;
        this.pblVersion = pblVersion;
        this.pblUrl = pblUrl;
        this.sblVersion = sblVersion;
        this.sblUrl = sblUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPblUrl() {
        return pblUrl;
    }

    public String getPblVersion() {
        return pblVersion;
    }

    public String getSblUrl() {
        return sblUrl;
    }

    public String getSblVersion() {
        return sblVersion;
    }
}
