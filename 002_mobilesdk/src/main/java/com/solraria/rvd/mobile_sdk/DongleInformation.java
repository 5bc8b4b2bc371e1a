/*
 * Carries a dongle's identity and version strings as public fields, set directly or through the
 * eight-argument constructor. The numeric firmware version is derived on demand from appVersion by
 * FirmwareUpdateUtils, so it always follows the field's current value. equals and hashCode cover
 * all eight fields, so an instance works as a map key only while none of its fields changes.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;

/**
 * Plain mutable holder for device identity and version strings; every field may be null and is
 * filled after construction.
 */
public class DongleInformation {
    /**
     * Any field can change at any time, and that also changes hashCode, so an instance must not be
     * changed while it sits in a hash-based collection.
     */
    public String name;

    public String mac;
    public String sn;

    public String appVersion;
    public String pblVersion;
    public String btModuleVersion;
    public String coverageVersion;
    public String hardwareVersion;

    /**
     * Leaves every field null for the caller to fill afterwards.
     */
    public DongleInformation() {
    }

    public DongleInformation(String name, String mac, String sn, String appVersion, String pblVersion,
                             String btModuleVersion, String coverageVersion, String hardwareVersion) {
        this.name = name;
        this.mac = mac;
        this.sn = sn;
        this.appVersion = appVersion;
        this.pblVersion = pblVersion;
        this.btModuleVersion = btModuleVersion;
        this.coverageVersion = coverageVersion;
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Parses only appVersion; the other version fields never affect the result.
     */
    public int[] getDeviceFirmwareVersion() {
        return FirmwareUpdateUtils.firmwareStringToArray(appVersion);
    }

    /**
     * The text starts with DeviceInfo rather than the class name, which matters when searching
     * logs for these objects.
     */
    @Override
    public String toString() {
        // Prints null fields as the text null inside quotes, so an unset field and the literal
        // string "null" look the same.
        return "DeviceInfo{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", pblVersion='" + pblVersion + '\'' +
                ", btModuleVersion='" + btModuleVersion + '\'' +
                ", coverageVersion='" + coverageVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                '}';
    }


    @Override
    public boolean equals(Object o) {
        // Equality compares all eight fields and treats two nulls as equal, so two empty instances
        // are equal.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain DongleInformation.
        if (o == null || getClass() != o.getClass()) return false;

        DongleInformation that = (DongleInformation) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (mac != null ? !mac.equals(that.mac) : that.mac != null) return false;
        if (sn != null ? !sn.equals(that.sn) : that.sn != null) return false;
        if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null)
            return false;
        if (pblVersion != null ? !pblVersion.equals(that.pblVersion) : that.pblVersion != null)
            return false;
        if (btModuleVersion != null ? !btModuleVersion.equals(that.btModuleVersion) : that.btModuleVersion != null)
            return false;
        if (coverageVersion != null ? !coverageVersion.equals(that.coverageVersion) : that.coverageVersion != null)
            return false;
        return hardwareVersion != null ? hardwareVersion.equals(that.hardwareVersion) : that.hardwareVersion == null;

    }

    @Override
    public int hashCode() {
        // Uses multiplier 33 over the same eight fields as equals, so equal objects always get
        // equal hashes; null fields add 0.
        int result = name != null ? name.hashCode() : 0;
        // Example: if only hardwareVersion is set to "a", result stays 0 through six steps and the
        // last line adds 97, giving 97. If only name is "a", 97 is multiplied by 33 seven times
        // and wraps around in int arithmetic.
        result = 33 * result + (mac != null ? mac.hashCode() : 0);
        result = 33 * result + (sn != null ? sn.hashCode() : 0);
        result = 33 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 33 * result + (pblVersion != null ? pblVersion.hashCode() : 0);
        result = 33 * result + (btModuleVersion != null ? btModuleVersion.hashCode() : 0);
        result = 33 * result + (coverageVersion != null ? coverageVersion.hashCode() : 0);
        result = 33 * result + (hardwareVersion != null ? hardwareVersion.hashCode() : 0);
        return result;
    }
}
