/*
 * Holds one entry of a license list as a Gson-mapped data object with six fields, all starting as
 * null: device serial, start and end DateTime, application, account and license policy. Each field
 * can be set through a chaining method that returns this or through a plain setter, and read
 * through a getter whose Swagger annotation only documents it. equals, hashCode and toString all
 * use the same six fields, so a new field must be added to each of them to keep the three
 * consistent.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import org.joda.time.DateTime;

/**
 * License item, which is used in array of licenses.
 **/

public class LicenseListItem {
    /**
     * SerializedName ties each field to its snake_case JSON key. Renaming the Java field leaves
     * the wire format unchanged, but changing the string does not.
     */
    @SerializedName("unique_serial_number")
    private String uniqueSerialNumber = null;

    /**
     * Fields are initialised to null, so a key missing from the JSON leaves its field null.
     */
    @SerializedName("start_timestamp")
    private DateTime startTimestamp = null;

    @SerializedName("end_timestamp")
    private DateTime endTimestamp = null;

    @SerializedName("application")
    private String application = null;

    @SerializedName("account")
    private String account = null;

    @SerializedName("license_policy")
    private String licensePolicy = null;


    /**
     * Device serial number
     **/
    public LicenseListItem uniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
        // Returning this allows chaining, e.g. new
        // LicenseListItem().uniqueSerialNumber("A").account("B").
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

    /**
     * Start timestamp of the license
     **/
    public LicenseListItem startTimestamp(DateTime startTimestamp) {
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

    /**
     * No ordering check is made against endTimestamp; any values, including null, are accepted.
     */
    public void setStartTimestamp(DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * End timestamp of the license
     **/
    public LicenseListItem endTimestamp(DateTime endTimestamp) {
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

    /**
     * Application for the license.
     **/
    public LicenseListItem application(String application) {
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

    /**
     * Account for the license.
     **/
    public LicenseListItem account(String account) {
        this.account = account;
        return this;
    }

   /**
     * Account for the license.
     * @return account
     **/
    @ApiModelProperty(example = "null", value = "Account for the license.")
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * LicensePolicy the license is based on.
     **/
    public LicenseListItem licensePolicy(String licensePolicy) {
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


    @Override
    public boolean equals(Object o) {
        // Same-reference shortcut; it also makes an item equal to itself without comparing fields.
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // LicenseListItem, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LicenseListItem licenseListItem = (LicenseListItem) o;
        // Compares the six fields pairwise through the project's Objects helper; the items are
        // equal only if every pair matches.
        return Objects.equals(this.uniqueSerialNumber, licenseListItem.uniqueSerialNumber) &&
                Objects.equals(this.startTimestamp, licenseListItem.startTimestamp) &&
                Objects.equals(this.endTimestamp, licenseListItem.endTimestamp) &&
                Objects.equals(this.application, licenseListItem.application) &&
                Objects.equals(this.account, licenseListItem.account) &&
                Objects.equals(this.licensePolicy, licenseListItem.licensePolicy);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; keep the two lists in step when fields
        // change.
        return Objects.hash(uniqueSerialNumber, startTimestamp, endTimestamp, application, account, licensePolicy);
    }


    @Override
    public String toString() {
        // Builds one line per field, each indented four spaces, between the class header and a
        // closing brace.
        StringBuilder sb = new StringBuilder();
        sb.append("class LicenseListItem {\n");

        // Routing values through toIndentedString keeps a nested multi-line value aligned under
        // its field label.
        sb.append("    uniqueSerialNumber: ").append(toIndentedString(uniqueSerialNumber)).append("\n");
        sb.append("    startTimestamp: ").append(toIndentedString(startTimestamp)).append("\n");
        sb.append("    endTimestamp: ").append(toIndentedString(endTimestamp)).append("\n");
        sb.append("    application: ").append(toIndentedString(application)).append("\n");
        sb.append("    account: ").append(toIndentedString(account)).append("\n");
        sb.append("    licensePolicy: ").append(toIndentedString(licensePolicy)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Each newline gains four spaces after it, so "a\nb" becomes "a\n    b". The first line
        // gets no indent because it follows the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
