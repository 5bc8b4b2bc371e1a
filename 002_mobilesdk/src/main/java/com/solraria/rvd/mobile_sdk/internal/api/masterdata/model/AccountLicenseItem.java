/*
 * Holds one license record that Gson reads from or writes to JSON, with each field bound to a
 * snake_case key through its SerializedName annotation. Every property has a getter, a void setter
 * and a same-named fluent setter that returns the instance, so several values can be set in one
 * chained expression. All fields start as null and nothing here validates them. equals, hashCode
 * and toString all cover the same six fields, so instances compare, hash and log field by field.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import org.joda.time.DateTime;

public class AccountLicenseItem {
    /**
     * Gson matches this field to the JSON key unique_serial_number, not to the Java name, so the
     * field can be renamed without effect but changing the annotation changes the wire format.
     */
    @SerializedName("unique_serial_number")
    private String uniqueSerialNumber = null;

    /**
     * Typed as a Joda DateTime; how the JSON text is turned into this value depends on the Gson
     * instance that parses the class.
     */
    @SerializedName("start_timestamp")
    private DateTime startTimestamp = null;

    @SerializedName("end_timestamp")
    private DateTime endTimestamp = null;

    @SerializedName("application")
    private String application = null;

    @SerializedName("license_policy")
    private String licensePolicy = null;

    @SerializedName("license_active_token")
    private String licenseActiveToken = null;

    /**
     * Fluent form of setUniqueSerialNumber: it assigns and returns this, so new
     * AccountLicenseItem().uniqueSerialNumber(s).application(a) sets two fields in one expression;
     * the other fluent setters below work the same way.
     */
    public AccountLicenseItem uniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
        return this;
    }

     /**
     * Device serial number
     * @return uniqueSerialNumber
    **/
    @ApiModelProperty(example = "null", value = "Device serial number")
    public String getUniqueSerialNumber() {
        return uniqueSerialNumber;
    }

    public void setUniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
    }

    public AccountLicenseItem startTimestamp(DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
        return this;
    }

     /**
     * Start timestamp of the license
     * @return startTimestamp
    **/
    @ApiModelProperty(example = "null", value = "Start timestamp of the license")
    public DateTime getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public AccountLicenseItem endTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
        return this;
    }

     /**
     * End timestamp of the license
     * @return endTimestamp
    **/
    @ApiModelProperty(example = "null", value = "End timestamp of the license")
    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public AccountLicenseItem application(String application) {
        this.application = application;
        return this;
    }

     /**
     * Application for the license.
     * @return application
    **/
    @ApiModelProperty(example = "null", value = "Application for the license.")
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public AccountLicenseItem licensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
        return this;
    }

     /**
     * LicensePolicy the license is based on.
     * @return licensePolicy
    **/
    @ApiModelProperty(example = "null", value = "LicensePolicy the license is based on.")
    public String getLicensePolicy() {
        return licensePolicy;
    }

    public void setLicensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    public AccountLicenseItem licenseActiveToken(String licenseActiveToken) {
        this.licenseActiveToken = licenseActiveToken;
        return this;
    }

     /**
     * Base64 encoded authentic information if the current license is active. This property may be null. In this case, the license state is \&quot;unverifiable\&quot;.
     * @return licenseActiveToken
    **/
    @ApiModelProperty(example = "null", value = "Base64 encoded authentic information if the current license is active. This property may be null. In this case, the license state is \"unverifiable\".")
    public String getLicenseActiveToken() {
        return licenseActiveToken;
    }

    public void setLicenseActiveToken(String licenseActiveToken) {
        this.licenseActiveToken = licenseActiveToken;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Because this compares getClass instead of using instanceof, a subclass instance never
        // equals an AccountLicenseItem, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountLicenseItem accountLicenseItem = (AccountLicenseItem) o;
        // Two items are equal only when all six fields match through the project's Objects helper,
        // so items that differ in nothing but licenseActiveToken or a timestamp are unequal.
        return Objects.equals(this.uniqueSerialNumber, accountLicenseItem.uniqueSerialNumber) &&
                Objects.equals(this.startTimestamp, accountLicenseItem.startTimestamp) &&
                Objects.equals(this.endTimestamp, accountLicenseItem.endTimestamp) &&
                Objects.equals(this.application, accountLicenseItem.application) &&
                Objects.equals(this.licensePolicy, accountLicenseItem.licensePolicy) &&
                Objects.equals(this.licenseActiveToken, accountLicenseItem.licenseActiveToken);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, so equal items always share a hash
        // code; a new field has to be added to both methods together.
        return Objects.hash(uniqueSerialNumber, startTimestamp, endTimestamp, application, licensePolicy, licenseActiveToken);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AccountLicenseItem {\n");

        // Each field goes on its own line after a four-space indent, and each value passes through
        // toIndentedString so its own line breaks keep that indent.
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
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Every newline gains four spaces after it, so a value printing as "a\nb" becomes "a\n
        // b" and lines up under its label; a null field prints as the text null.
        return o.toString().replace("\n", "\n    ");
    }

}
