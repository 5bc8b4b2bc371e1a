/*
 * Holds the device's installed application and bootloader versions next to the latest available
 * versions and download URLs, and decides once, in the constructor, whether an application (APP)
 * or bootloader (PBL) update can be made. Both decisions become final booleans that callers read.
 * The private checks require each needed latest version and its URL to be non-empty.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class FirmwareCheckEntity {

    /**
     * Version string of the firmware that is currently installed on the device's application processor
     */
    public final String deviceAPPVersion;

    /**
     * Version string of the bootloader that is currently installed on the device
     */
    public final String devicePBLVersion;

    /**
     * Version string of the latest available firmware
     */
    public final String latestAPPVersion;

    /**
     * Version string of the latest available bootloader
     */
    public final String latestPBLVersion;

    /**
     * Version string of the latest available secondary bootloader
     */
    public final String latestSBLVersion;

    /**
     * Computed in the constructor rather than passed in; they depend on the fields assigned above
     * them.
     */
    public final boolean canAPPUpdateBeMade;
    public final boolean canPBLUpdateBeMade;

    public final String latestAPPdlUrl;
    public final String latestPBLdlUrl;
    public final String latestSBLdlUrl;

    public FirmwareCheckEntity(String deviceAPPVersion, String devicePBLVersion,
                               String latestAPPVersion, String latestPBLVersion, String latestSBLVersion,
                               String latestAPPdlUrl, String latestPBLdlUrl, String latestSBLdlUrl) {
        this.deviceAPPVersion = deviceAPPVersion;
        this.devicePBLVersion = devicePBLVersion;
        this.latestAPPVersion = latestAPPVersion;
        this.latestPBLVersion = latestPBLVersion;
        this.latestSBLVersion = latestSBLVersion;

        this.latestAPPdlUrl = latestAPPdlUrl;
        this.latestPBLdlUrl = latestPBLdlUrl;
        this.latestSBLdlUrl = latestSBLdlUrl;

        // The version and URL fields must be set before this point, because isValidAppDl and
        // isValidPblDl read the fields, not the parameters.
        if (Utils.isNullOrEmpty(deviceAPPVersion))
        {
            // With no device APP version there is nothing to compare: an APP update needs only a
            // latest APP version and URL, and a PBL update additionally needs the APP update.
            canAPPUpdateBeMade = isValidAppDl();
            canPBLUpdateBeMade = canAPPUpdateBeMade && isValidPblDl();
        } else {
            // Only a compareVersion result of 0 blocks an update, so a device version of 2.0
            // against a latest of 2.0 gives false. In this branch the PBL decision does not depend
            // on the APP one.
            canAPPUpdateBeMade = Utils.isNotEmpty(deviceAPPVersion)
                    && isValidAppDl()
                    && FirmwareUpdateUtils.compareVersion(deviceAPPVersion, latestAPPVersion) != 0;
            canPBLUpdateBeMade = Utils.isNotEmpty(devicePBLVersion)
                    && isValidPblDl()
                    && FirmwareUpdateUtils.compareVersion(devicePBLVersion, latestPBLVersion) != 0;
        }
    }

    private boolean isValidAppDl() {
        return (Utils.isNotEmpty(latestAPPVersion) && Utils.isNotEmpty(latestAPPdlUrl));
    }
    /**
     * A PBL update also needs the secondary bootloader (SBL) version and URL, so all four values
     * must be non-empty.
     */
    private boolean isValidPblDl() {
        return (Utils.isNotEmpty(latestPBLVersion) && Utils.isNotEmpty(latestPBLdlUrl)
                && Utils.isNotEmpty(latestSBLVersion) && Utils.isNotEmpty(latestSBLdlUrl));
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
