/*
 * Holds mutable details about the registration (binding) process: when binding last started, the
 * device serial number, vehicle info, the current VIN, the mobile OS and the SDK version. Every
 * field starts null and is read and written only through plain getters and setters with no checks,
 * so any field may still be null when read.
 */
package com.solraria.rvd.mobile_sdk;

import java.util.Date;

/**
 * AboutInfo object contains basic information about registration process
 */
public class AboutInfo {
    /**
     * The setter keeps the Date passed in and the getter returns that same instance, so changing
     * it from outside changes this object.
     */
    private Date lastStartOfBinding;
    private String deviceSerialNumber;
    private VehicleInfo vehicleInfo;
    private String currentVin;
    private String mobileOS;
    private String sdkVersion;

    public Date getLastStartOfBinding() {
        return lastStartOfBinding;
    }

    public void setLastStartOfBinding(Date lastStartOfBinding) {
        this.lastStartOfBinding = lastStartOfBinding;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public String getCurrentVin() {
        return currentVin;
    }

    public void setCurrentVin(String currentVin) {
        this.currentVin = currentVin;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        // Null fields print as null; string fields are quoted, while the date and vehicleInfo
        // print through their own toString.
        return "AboutInfo{" +
                "lastStartOfBinding=" + lastStartOfBinding +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", vehicleInfo=" + vehicleInfo +
                ", currentVin='" + currentVin + '\'' +
                ", mobileOS='" + mobileOS + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }
}
