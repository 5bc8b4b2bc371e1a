/*
 * Carries one license record exchanged as JSON through Gson: a device serial number, a validity
 * window held as two Joda DateTime values, the application and policy it belongs to, and an
 * optional active token. Each field has a fluent method that returns this for chaining, plus a
 * getter and a void setter. All of these store or return the value unchanged. equals and hashCode
 * both cover the same six fields, so equal items hash alike. Changing a field after an item has
 * been put into a hash-based collection changes its hash.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import org.joda.time.DateTime;

/**
 * LicenseItem
 */

@SuppressWarnings("WeakerAccess")
public class LicenseItem {

    @SerializedName("unique_serial_number")
    private String uniqueSerialNumber = null;

    @SerializedName("start_timestamp")
    private DateTime startTimestamp = null;

    /**
     * Nothing here checks that the end comes after startTimestamp. Both timestamps are stored as
     * given, and either one may be null.
     */
    @SerializedName("end_timestamp")
    private DateTime endTimestamp = null;

    @SerializedName("application")
    private String application = null;

    @SerializedName("license_policy")
    private String licensePolicy = null;

    /**
     * If the JSON omits license_active_token, this stays null, which is the unverifiable state the
     * getter describes. Any Base64 decoding of it therefore needs a null check first.
     */
    @SerializedName("license_active_token")
    private String licenseActiveToken = null;

    /**
     * The explicit no-argument constructor leaves every field null. Gson can create the instance
     * through it and then fill in only the keys present in the JSON.
     */
    public LicenseItem() {
    }

    public LicenseItem uniqueSerialNumber(String uniqueSerialNumber) {
        // Returns this after the assignment, so new
        // LicenseItem().uniqueSerialNumber(s).application(a) sets two fields in one expression.
        // Passing null clears the field.
        this.uniqueSerialNumber = uniqueSerialNumber;
        return this;
    }

    /**
     * Serial Number
     *
     * @return uniqueSerialNumber
     */
    @ApiModelProperty(example = "null", value = "Device serial number")

    public String getUniqueSerialNumber() {
        return uniqueSerialNumber;
    }

    public void setUniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
    }

    public LicenseItem startTimestamp(DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
        return this;
    }

    /**
     * Start Timestamp of the license
     *
     * @return startTimestamp
     */
    @ApiModelProperty(example = "null", value = "Start timestamp of the license")

    public DateTime getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public LicenseItem endTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
        return this;
    }

    /**
     * End Timestamp of the license
     *
     * @return endTimestamp
     */
    @ApiModelProperty(example = "null", value = "End timestamp of the license")

    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public LicenseItem application(String application) {
        this.application = application;
        return this;
    }

    /**
     * Application for the license
     *
     * @return application
     */
    @ApiModelProperty(example = "null", value = "Application for the license.")

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public LicenseItem licensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
        return this;
    }

    /**
     * Policy that describes the license
     *
     * @return licensePolicy
     */
    @ApiModelProperty(example = "null", value = "LicensePolicy the license is based on.")

    public String getLicensePolicy() {
        return licensePolicy;
    }

    public void setLicensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    public LicenseItem licenseActiveToken(String licenseActiveToken) {
        this.licenseActiveToken = licenseActiveToken;
        return this;
    }

    /**
     * Base64 encoded authentic information if the current license is active. This property may be null. In this case, the license state is \&quot;unverifiable\&quot;.
     *
     * @return licenseActiveToken
     */
    @ApiModelProperty(example = "null", value = "Base64 encoded authentic information if the current license is active. This property may be null. In this case, the license state is \"unverifiable\".")

    public String getLicenseActiveToken() {
        return licenseActiveToken;
    }

    public void setLicenseActiveToken(String licenseActiveToken) {
        this.licenseActiveToken = licenseActiveToken;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requiring the exact same class keeps equals symmetric between a LicenseItem and any
        // subclass instance, which never compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        LicenseItem licenseItem = (LicenseItem) o;
        return Objects.equals(uniqueSerialNumber, licenseItem.uniqueSerialNumber) && Objects.equals(startTimestamp, licenseItem.startTimestamp) && Objects.equals(endTimestamp, licenseItem.endTimestamp) && Objects.equals(application, licenseItem.application) && Objects.equals(licensePolicy, licenseItem.licensePolicy) && Objects.equals(licenseActiveToken, licenseItem.licenseActiveToken);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, in the same order. Any field added
        // to one method has to be added to the other to keep them consistent.
        return Objects.hash(uniqueSerialNumber, startTimestamp, endTimestamp, application, licensePolicy, licenseActiveToken);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LicenseItem {\n");

        sb.append("    uniqueSerialNumber: ").append(toIndentedString(uniqueSerialNumber)).append("\n");
        sb.append("    startTimestamp: ").append(toIndentedString(startTimestamp)).append("\n");
        sb.append("    endTimestamp: ").append(toIndentedString(endTimestamp)).append("\n");
        sb.append("    application: ").append(toIndentedString(application)).append("\n");
        sb.append("    licensePolicy: ").append(toIndentedString(licensePolicy)).append("\n");
        sb.append("    licenseActiveToken: ").append(toIndentedString(licenseActiveToken)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // A single-line value such as a serial number comes back as its plain toString text. Only
        // multi-line values gain the four-space indent after each break.
        return o.toString().replace("\n", "\n    ");
    }

}
