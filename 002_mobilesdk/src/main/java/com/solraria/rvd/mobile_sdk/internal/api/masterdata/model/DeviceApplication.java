/*
 * Holds one device application record for Gson (de)serialization, mapping snake_case JSON keys
 * onto Java fields, including nested endpoint, schedule and enum values. Most properties have a
 * getter, a setter and a chaining fluent setter. A few have only a plain getter and setter. Two
 * nested enums carry their own Gson TypeAdapter, and each maps unknown JSON strings to null
 * through fromValue. equals, hashCode and toString cover eleven of the fifteen fields, so the
 * endpoint, forwarding, storage and account values play no part in comparison or logging.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceApplication {
    @SerializedName("uuid")
    private String uuid = null;

    /**
     * Parsed from a nested object under customer_vdc_endpoint whose own key is customer_vdc_url;
     * this is separate from the top-level customerVdcUrl field further down, which reads a
     * customer_vdc_url key sitting directly on this object.
     */
    @SerializedName("customer_vdc_endpoint")

    private CustomerVDCEndpoint customerVDCEndpoint = null;

    /**
     * Each element is a CustomerVDCEndpoint. The field stays null until it is set or parsed, so
     * callers must check for null before iterating it.
     */
    @SerializedName("forward_to")
    private List<CustomerVDCEndpoint> forwardTo = null;

    /**
     * A boxed Boolean, so a missing key stays null rather than false; unboxing it into a boolean
     * while it is null throws NullPointerException.
     */
    @SerializedName("store_data_in_rvd")
    private Boolean storeDataInRvd = null;

    @SerializedName("account")
    private String account = null;

    /**
     * Unlike most fields here it starts as an empty list, but both setters replace the list object
     * and can set it back to null.
     */
    @SerializedName("parameters")
    private List<String> parameters = new ArrayList<String>();

    @SerializedName("license_policy")
    private String licensePolicy = null;

    /**
     * creation_date and e_tag keep their JSON-style names in Java, which gives accessors named
     * getCreation_date and getE_tag; toString labels them creationDate and eTag.
     */
    @SerializedName("creation_date")
    private DateTime creation_date;

    @SerializedName("e_tag")
    private String e_tag;

    @SerializedName("description")
    private String description;

    @SerializedName("transmission_schedule")
    private TransmissionSchedule transmissionSchedule = null;

    @SerializedName("customer_vdc_url")
    private String customerVdcUrl = null;

    /**
     * Converted through DataManagedByEnum.Adapter, which the JsonAdapter annotation on the enum
     * attaches, rather than through Gson's default enum handling.
     */
    @SerializedName("data_managed_by")
    private DataManagedByEnum dataManagedBy = null;

    public DeviceApplication uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

     /**
     * Unique identifier for the application.
     * @return uuid
    **/
    @ApiModelProperty(example = "null", value = "Unique identifier for the application.")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list show up here and in equals and hashCode.
     */
    public DeviceApplication parameters(List<String> parameters) {
        this.parameters = parameters;
        return this;
    }
     /**
     * required parameters.
     * @return parameters
    **/
    @ApiModelProperty(example = "null", value = "required parameters.")
    public List<String> getParameters() {
        return parameters;
    }

    public void setParameters(List<String> parameters) {
        this.parameters = parameters;
    }

    public DeviceApplication licensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
        return this;
    }

     /**
     * Number of allowed vehicles.
     * @return licensePolicy
    **/
    @ApiModelProperty(example = "null", value = "Number of allowed vehicles.")
    public String getLicensePolicy() {
        return licensePolicy;
    }

    public void setLicensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    public DeviceApplication description(String description){
        this.description = description;
        return this;
    }

    /**
     * Plain getter and setter with no fluent form, unlike uuid or licensePolicy;
     * customerVDCEndpoint shares this with forwardTo, storeDataInRvd, account, creation_date and
     * e_tag.
     */
    public CustomerVDCEndpoint getCustomerVDCEndpoint () {
        return customerVDCEndpoint;
    }

    public void setCustomerVDCEndpoint ( CustomerVDCEndpoint customerVDCEndpoint ) {
        this.customerVDCEndpoint = customerVDCEndpoint;
    }

    public List<CustomerVDCEndpoint> getForwardTo () {
        return forwardTo;
    }

    public void setForwardTo ( List<CustomerVDCEndpoint> forwardTo ) {
        this.forwardTo = forwardTo;
    }

    public Boolean getStoreDataInRvd () {
        return storeDataInRvd;
    }

    public void setStoreDataInRvd ( Boolean storeDataInRvd ) {
        this.storeDataInRvd = storeDataInRvd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Description of the application.
     * @return description
     **/
    @ApiModelProperty(example = "null", value = "Description of the application.")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public DateTime getCreation_date () {
        return creation_date;
    }

    public void setCreation_date ( DateTime creation_date ) {
        this.creation_date = creation_date;
    }

    public String getE_tag () {
        return e_tag;
    }

    public void setE_tag ( String e_tag ) {
        this.e_tag = e_tag;
    }

    public DeviceApplication transmissionSchedule(TransmissionSchedule transmissionSchedule) {
        this.transmissionSchedule = transmissionSchedule;
        return this;
    }

     /**
     * Transmission schedule
     * @return transmissionSchedule
    **/
    @ApiModelProperty(value = "Transmission schedule")
    public TransmissionSchedule getTransmissionSchedule() {
        return transmissionSchedule;
    }

    public void setTransmissionSchedule(TransmissionSchedule transmissionSchedule) {
        this.transmissionSchedule = transmissionSchedule;
    }

    public DeviceApplication customerVdcUrl(String customerVdcUrl) {
        this.customerVdcUrl = customerVdcUrl;
        return this;
    }

     /**
     * Required if customer manages the application.
     * @return customerVdcUrl
    **/
    @ApiModelProperty(value = "Required if customer manages the application.")
    public String getCustomerVdcUrl() {
        return customerVdcUrl;
    }

    public void setCustomerVdcUrl(String customerVdcUrl) {
        this.customerVdcUrl = customerVdcUrl;
    }

    public DeviceApplication dataManagedBy(DataManagedByEnum dataManagedBy) {
        this.dataManagedBy = dataManagedBy;
        return this;
    }

     /**
     * Application managed by.
     * @return dataManagedBy
    **/
    @ApiModelProperty(value = "Application managed by.")
    public DataManagedByEnum getDataManagedBy() {
        return dataManagedBy;
    }

    public void setDataManagedBy(DataManagedByEnum dataManagedBy) {
        this.dataManagedBy = dataManagedBy;
    }

    /**
     * Application managed by.
     */
    @JsonAdapter(DataManagedByEnum.Adapter.class)
    public enum DataManagedByEnum {
        /**
         * Each constant's wire value is the same as its name, so RVD is written as "RVD";
         * fromValue matches against this string and not name(), so editing it changes which JSON
         * text is accepted.
         */
        RVD("RVD"),
        CUSTOMER("CUSTOMER");

        private String value;

        DataManagedByEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Scans every constant and needs an exact, case-sensitive match, so text such as "rvd" or
         * "Customer" gives null and no exception; a parsed dataManagedBy can therefore be null
         * even when the key was present.
         */
        public static DataManagedByEnum fromValue(String text) {
            for (DataManagedByEnum b : DataManagedByEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Writes the constant's value as a JSON string and reads a JSON string back through
         * fromValue, so each constant round-trips to itself.
         */
        public static class Adapter extends TypeAdapter<DataManagedByEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final DataManagedByEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public DataManagedByEnum read(final JsonReader jsonReader) throws IOException {
                // Expects a JSON string token; the text then goes through fromValue, which turns
                // unrecognized values into null.
                String value = jsonReader.nextString();
                return DataManagedByEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Converted through CollectionModeEnum.Adapter, so an unrecognized collection_mode string
     * becomes null, the same as with dataManagedBy.
     */
    @SerializedName("collection_mode")
    private CollectionModeEnum collectionMode = null;

    public DeviceApplication collectionMode(CollectionModeEnum collectionMode) {
        this.collectionMode = collectionMode;
        return this;
    }

     /**
     * Managed application type.
     * @return collectionMode
    **/
    @ApiModelProperty(value = "Managed application type.")
    public CollectionModeEnum getCollectionMode() {
        return collectionMode;
    }

    public void setCollectionMode(CollectionModeEnum collectionMode) {
        this.collectionMode = collectionMode;
    }

    /**
     * Managed application type.
     */
    @JsonAdapter(CollectionModeEnum.Adapter.class)
    public enum CollectionModeEnum {
        /**
         * The wire values MANAGED and DEVICE_CONTROLLED are exactly the constant names.
         */
        MANAGED("MANAGED"),

        DEVICE_CONTROLLED("DEVICE_CONTROLLED");

        private String value;

        CollectionModeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Uses the same exact, case-sensitive scan as DataManagedByEnum.fromValue and returns null
         * when nothing matches.
         */
        public static CollectionModeEnum fromValue(String text) {
            for (CollectionModeEnum b : CollectionModeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }

        /**
         * Uses the same write-value and read-through-fromValue scheme as
         * DataManagedByEnum.Adapter, so an unknown mode string becomes null.
         */
        public static class Adapter extends TypeAdapter<CollectionModeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CollectionModeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CollectionModeEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return CollectionModeEnum.fromValue(String.valueOf(value));
            }
        }
    }

    /**
     * Nested schedule object under parameter_schedule; it stays null until set or parsed.
     */
    @SerializedName("parameter_schedule")
    private ParameterSchedule parameterSchedule = null;

    public DeviceApplication parameterSchedule(ParameterSchedule parameterSchedule) {
        this.parameterSchedule = parameterSchedule;
        return this;
    }

     /**
     * Parameter schedule
     * @return parameterSchedule
    **/
    @ApiModelProperty(value = "Parameter schedule")
    public ParameterSchedule getParameterSchedule() {
        return parameterSchedule;
    }

    public void setParameterSchedule(ParameterSchedule parameterSchedule) {
        this.parameterSchedule = parameterSchedule;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to a DeviceApplication.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceApplication deviceApplication = (DeviceApplication) o;
        // Compares eleven fields. customerVDCEndpoint, forwardTo, storeDataInRvd and account are
        // not among them, so two instances that differ only in those four compare equal.
        return Objects.equals(this.uuid, deviceApplication.uuid) &&
                Objects.equals(this.transmissionSchedule, deviceApplication.transmissionSchedule) &&
                Objects.equals(this.customerVdcUrl, deviceApplication.customerVdcUrl) &&
                Objects.equals(this.dataManagedBy, deviceApplication.dataManagedBy) &&
                Objects.equals(this.collectionMode, deviceApplication.collectionMode) &&
                Objects.equals(this.parameterSchedule, deviceApplication.parameterSchedule) &&
                Objects.equals(this.parameters, deviceApplication.parameters) &&
                Objects.equals(this.licensePolicy, deviceApplication.licensePolicy) &&
                Objects.equals(this.description, deviceApplication.description) &&
                Objects.equals(this.creation_date, deviceApplication.creation_date) &&
                Objects.equals(this.e_tag, deviceApplication.e_tag);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal instances share a hash
        // code; a field added to one method has to be added to the other.
        return Objects.hash(uuid, transmissionSchedule, customerVdcUrl, dataManagedBy, collectionMode, parameterSchedule, parameters, licensePolicy, description, creation_date, e_tag);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DeviceApplication {\n");

        sb.append("    uuid: ").append(toIndentedString(uuid)).append("\n");
        sb.append("    transmissionSchedule: ").append(toIndentedString(transmissionSchedule)).append("\n");
        sb.append("    customerVdcUrl: ").append(toIndentedString(customerVdcUrl)).append("\n");
        sb.append("    dataManagedBy: ").append(toIndentedString(dataManagedBy)).append("\n");
        sb.append("    collectionMode: ").append(toIndentedString(collectionMode)).append("\n");
        sb.append("    parameterSchedule: ").append(toIndentedString(parameterSchedule)).append("\n");
        // The list prints through its own toString; a standard list such as ArrayList shows two
        // entries as [a, b] on one line.
        sb.append("    parameters: ").append(toIndentedString(parameters)).append("\n");
        sb.append("    licensePolicy: ").append(toIndentedString(licensePolicy)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        // The labels use camel case even though the fields are creation_date and e_tag.
        sb.append("    creationDate: ").append(toIndentedString(creation_date)).append("\n");
        sb.append("    eTag: ").append(toIndentedString(e_tag)).append("\n");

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
        // A nested value printing as "class X {\n    f: 1\n}" becomes "class X {\n        f: 1\n
        // }", so its body sits one level deeper than the outer field labels.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Wraps a single customer_vdc_url and serves as both the customerVDCEndpoint field and each
     * element of forwardTo. It has no equals or hashCode of its own, so two wrappers holding the
     * same URL compare by identity.
     */
    public static class CustomerVDCEndpoint {
        @SerializedName("customer_vdc_url")
        private String customerVDCUrl = null;

        public String getCustomerVDCUrl () {
            return customerVDCUrl;
        }

        public void setCustomerVDCUrl ( String customerVDCUrl ) {
            this.customerVDCUrl = customerVDCUrl;
        }
    }
}
