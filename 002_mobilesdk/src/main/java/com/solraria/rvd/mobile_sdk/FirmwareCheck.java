package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Object that contains data relative to the firmware check for the dongle
 *
 */
public class FirmwareCheck {

    /**
     * Computed once in the constructor from the version and download fields; it is never
     * recomputed later.
     */
    public final boolean canAPPUpdateBeMade;
    public final boolean canPBLUpdateBeMade;
    public final String deviceAPPVersion;
    public final String devicePBLVersion;
    public final String latestAPPVersion;
    public final String latestPBLVersion;
    public final String latestSBLVersion;
    public final String latestAPPdlUrl;
    public final String latestPBLdlUrl;
    public final String latestSBLdlUrl;

    /**
     * Contructs the object
     *
     * @param deviceAPPVersion the version of the app partition in the device
     * @param devicePBLVersion the version of pbl in the device
     * @param latestAPPVersion the latest available version of the app
     * @param latestPBLVersion the latest available version of the pbl
     * @param latestSBLVersion the latest available version of the sbl
     * @param latestAPPdlUrl the apps download url
     * @param latestPBLdlUrl the pbl download url
     * @param latestSBLdlUrl the sbl download url
     */
    public FirmwareCheck(String deviceAPPVersion, String devicePBLVersion, String latestAPPVersion, String latestPBLVersion, String latestSBLVersion, String latestAPPdlUrl, String latestPBLdlUrl, String latestSBLdlUrl) {
        this.deviceAPPVersion = deviceAPPVersion;
        this.devicePBLVersion = devicePBLVersion;
        this.latestAPPVersion = latestAPPVersion;
        this.latestPBLVersion = latestPBLVersion;
        this.latestSBLVersion = latestSBLVersion;
        this.latestAPPdlUrl = latestAPPdlUrl;
        this.latestPBLdlUrl = latestPBLdlUrl;
        this.latestSBLdlUrl = latestSBLdlUrl;
        // device version unknown: availability depends only on the download data
        if (Utils.isNullOrEmpty(deviceAPPVersion)) {
            canAPPUpdateBeMade = isValidAppDl();
            // The PBL check needs the PBL and SBL version and URL to be non-empty.
            canPBLUpdateBeMade = canAPPUpdateBeMade && isValidPblDl();
            return;
        }
        //  app: old version is not empty && url && version are valid && old version differs from the latest version
        canAPPUpdateBeMade = Utils.isNotEmpty(deviceAPPVersion) && isValidAppDl() && FirmwareUpdateUtils.compareVersion(deviceAPPVersion, latestAPPVersion) != 0;
        // Unlike the branch above, the PBL flag here does not depend on the app flag.
        canPBLUpdateBeMade = Utils.isNotEmpty(devicePBLVersion) && isValidPblDl() &&  FirmwareUpdateUtils.compareVersion(devicePBLVersion, latestPBLVersion) != 0;
    }

    /**
     * The app download is valid only when both the latest app version and its URL are non-empty.
     */
    private boolean isValidAppDl() {
        return (Utils.isNotEmpty(latestAPPVersion) && Utils.isNotEmpty(latestAPPdlUrl));
    }
    /**
     * verify if we have valid version and links
     * @return true if both pbl and sbl have the needed version and download data
     */
    private boolean isValidPblDl() {
        return Utils.isNotEmpty(latestPBLVersion) && Utils.isNotEmpty(latestPBLdlUrl) &&
                Utils.isNotEmpty(latestSBLVersion) && Utils.isNotEmpty(latestSBLdlUrl);
    }

    @Override
    public String toString() {
        return "FirmwareCheckEntity{" +
                "deviceFWVer='" + deviceAPPVersion + '\'' +
                ", deviceBLVer='" + devicePBLVersion + '\'' +
                ", latestFWVer='" + latestAPPVersion + '\'' +
                ", latestPBLVer='" + latestPBLVersion + '\'' +
                ", latestSBLVer='" + latestSBLVersion + '\'' +
                ", canFWUpdateBeMade=" + canAPPUpdateBeMade +
                ", canBLUpdateBeMade=" + canPBLUpdateBeMade +
                ", latestAPPdlUrl=" + latestAPPdlUrl +
                ", latestPBLdlUrl=" + latestPBLdlUrl +
                ", latestSBLdlUrl=" + latestSBLdlUrl +
                '}';
    }
}
