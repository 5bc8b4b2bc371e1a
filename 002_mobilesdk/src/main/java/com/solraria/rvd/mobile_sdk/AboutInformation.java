/*
 * Holds an immutable snapshot of a bound device and its vehicle: OS version, SDK version, device
 * serial number, VIN, vehicle details and the time binding last started. The constructor is
 * private, so the nested Builder creates instances. Callers chain its setters, each of which
 * stores one value and returns the same builder, then call createAboutInformation to pass the six
 * current values into a new object. No value is checked, so any field left unset stays null.
 */
package com.solraria.rvd.mobile_sdk;

import java.util.Date;

/**
 * Where all the information about a binded device and its vehicle is stored.
 */
public class AboutInformation {
    /**
     * Android OS version.
     */
    private final String mobileOS;
    /**
     * SDK version.
     */
    private final String sdkVersion;
    /**
     * Device serial number.
     */
    private final String deviceSerialNumber;
    /**
     * VIN of current vehicle.
     */
    private final String currentVin;
    /**
     * Vehicle car Manufacturer, Model, Engine..
     */
    private final VehicleInfo vehicleInfo;
    /**
     * Last start of binding.
     */
    private final Date lastStartOfBinding;

    private AboutInformation(String mobileOS, String sdkVersion, String deviceSerialNumber, String currentVin, VehicleInfo vehicleInfo, Date lastStartOfBinding) {
        this.mobileOS = mobileOS;
        this.sdkVersion = sdkVersion;
        this.deviceSerialNumber = deviceSerialNumber;
        this.currentVin = currentVin;
        this.vehicleInfo = vehicleInfo;
        this.lastStartOfBinding = lastStartOfBinding;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getCurrentVin() {
        return currentVin;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes the value
     * this object reports.
     */
    public Date getLastStartOfBinding() {
        return lastStartOfBinding;
    }

    @Override
    public String toString() {
        // The label is AboutInfo, not the class name. String fields are wrapped in single quotes,
        // while the Date and VehicleInfo use their own toString, and a null field prints as null.
        return "AboutInfo{" +
                "lastStartOfBinding=" + lastStartOfBinding +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", vehicleInfo=" + vehicleInfo +
                ", currentVin='" + currentVin + '\'' +
                ", mobileOS='" + mobileOS + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                '}';
    }

    /**
     * createAboutInformation does not reset the builder, so it can be called again to build
     * further objects from the values set so far.
     */
    public static class Builder {
        private String mobileOS;
        private String sdkVersion;
        private String deviceSerialNumber;
        private String currentVin;
        private VehicleInfo vehicleInfo;
        private Date lastStartOfBinding;

        public Builder setMobileOS(String mobileOS) {
            this.mobileOS = mobileOS;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setDeviceSerialNumber(String deviceSerialNumber) {
            this.deviceSerialNumber = deviceSerialNumber;
            return this;
        }

        public Builder setCurrentVin(String currentVin) {
            this.currentVin = currentVin;
            return this;
        }

        public Builder setVehicleInfo(VehicleInfo vehicleInfo) {
            this.vehicleInfo = vehicleInfo;
            return this;
        }

        public Builder setLastStartOfBinding(Date lastStartOfBinding) {
            this.lastStartOfBinding = lastStartOfBinding;
            return this;
        }

        /**
         * For example, new Builder().setCurrentVin(v).createAboutInformation() gives an object
         * whose VIN is v and whose other five fields are null.
         */
        public AboutInformation createAboutInformation(){
            return new AboutInformation(mobileOS, sdkVersion, deviceSerialNumber, currentVin, vehicleInfo, lastStartOfBinding);
        }
    }
}
