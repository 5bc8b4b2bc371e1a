package com.solraria.rvd.mobile_sdk.internal.license.domain;

import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;

import java.util.Date;

/**
 * This class represent the design view of an entity for the license.
 * It is the internal Java representation view on the master data model.
 */
public class LicenseEntity {

    /**
     * A unique identifier for each license, independent of the application an license from.
     * Its usage as serial number is also possible.
     */
    private String uniqueSerialNumber = null;

    /**
     * Defines the start point of the license.
     */
    private Date startTimestamp = null;

    /**
     * Defines the end point of the license.
     * May be null for unlimited licenses.
     */
    private Date endTimestamp = null;

    /**
     * Represents the application the license is connected.
     * e.g. Subscription_RemoteAPI_Another_Application_name (as defined in master data)
     */
    private String application = null;

    /**
     * Represents the manner in which the license can be used - like binding to device, count of logins, etc.
     * e.g. Unrestricted_VINBinding_Floating_NoOfConcurrentBooking_TimeBased_NoOfBridgings (as defined in master data)
     */
    private String licensePolicy = null;

    /**
     * Represents the activation token of the license.
     */
    private String licenseActiveToken = null;

    /**
     * @return The unique serial number.
     */
    public String getUniqueSerialNumber() {
        return uniqueSerialNumber;
    }

    public void setUniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
    }

    /**
     * @return the date and time of the license start.
     */
    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Date startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * @return the date and time of the license end. May be null for unlimited licenses.
     */
    public Date getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(Date endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * @return the name of the application the license is connected for.
     */
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * @return the combination name of the license to device, count of logins, etc.
     */
    public String getLicensePolicy() {
        return licensePolicy;
    }

    public void setLicensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    /**
     * @return the license activation token.
     */
    public String getLicenseActiveToken() {
        return licenseActiveToken;
    }

    public void setLicenseActiveToken(String licenseActiveToken) {
        this.licenseActiveToken = licenseActiveToken;
    }

    @Override
    public String toString() {
        // Every field, including the activation token, is printed unmasked, so this string ends up
        // in any log that prints a LicenseAndStatus.
        return "LicenseEntity{" +
                "uniqueSerialNumber='" + uniqueSerialNumber + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                ", application='" + application + '\'' +
                ", licensePolicy='" + licensePolicy + '\'' +
                ", licenseActiveToken='" + licenseActiveToken + '\'' +
                '}';
    }


    /**
     * Returns number of days left until the license expires.
     * Returns -1 if expiration timestamp is missing.
     */
    public int getDaysUntilLicenseExpires() {
        // "Now" comes from the device clock, so a wrong device time shifts the result.
        Date currentDate = new Date();
        // -1 stands for "no end date", which is the unlimited case, so callers cannot tell it
        // apart from a daysBetween result of -1.
        int daysUntilLicenseExpires = -1;
        if (getEndTimestamp() != null) {
            // The sign and rounding of the result, for example for an already expired license,
            // depend on AndroidUtils.daysBetween.
            daysUntilLicenseExpires = AndroidUtils.daysBetween(currentDate, getEndTimestamp());
        }
        return daysUntilLicenseExpires;
    }
}
