/*
 * Holds one firmware entry that Gson reads from or writes to JSON, with each @SerializedName key
 * bound to one String field. Callers fill it either through the void setters or through the fluent
 * methods of the same name, which return the instance so calls can be chained. equals compares all
 * five fields, hashCode combines four of them, and toString prints all five with nested lines
 * indented. No value is checked or normalized, so anything, including null, is kept as given.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * FirmwareCompatibilityDetail
 */
public class FirmwareCompatibilityDetail {

    /**
     * Gson matches the JSON key firmware_type, not the Java field name, so the field can be
     * renamed freely but changing this key string changes what is read and written.
     */
    @SerializedName("firmware_type")
    private String firmwareType = null;

    @SerializedName("firmware_version")
    private String firmwareVersion = null;

    @SerializedName("firmware_id")
    private String firmwareId = null;

    @SerializedName("download_url")
    private String downloadUrl = null;

    /**
     * Unlike the other fields this one has no explicit initializer, but as a reference field it
     * still starts as null, so both forms behave the same.
     */
    @SerializedName("fingerprint")
    private String fingerprint;


    /**
     * @return firmwareType
     */
    @ApiModelProperty(example = "null", value = "Firmware type identifier.")

    public String getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(String firmwareType) {
        this.firmwareType = firmwareType;
    }

    /**
     * @param firmwareType
     * @return FirmwareCompatibilityDetail
     */
    public FirmwareCompatibilityDetail firmwareType(String firmwareType) {
        // Writes the same field as setFirmwareType and then returns this, so new
        // FirmwareCompatibilityDetail().firmwareType(a).firmwareVersion(b) builds the object in
        // one expression.
        this.firmwareType = firmwareType;
        return this;
    }

    /**
     * @return firmwareVersion
     */
    @ApiModelProperty(example = "null", value = "Firmware version identifier.")

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * @param firmwareVersion
     * @return FirmwareCompatibilityDetail
     */
    public FirmwareCompatibilityDetail firmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    /**
     * @return firmwareId
     */
    @ApiModelProperty(example = "null", value = "DDID firmware identifier associated in HDU.")

    public String getFirmwareId() {
        return firmwareId;
    }

    public void setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
    }

    /**
     * @param firmwareId
     * @return FirmwareCompatibilityDetail
     */
    public FirmwareCompatibilityDetail firmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
        return this;
    }

    /**
     * @return downloadUrl
     */
    @ApiModelProperty(example = "null", value = "URL of the firmware image")

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * @param downloadUrl
     * @return FirmwareCompatibilityDetail
     */
    public FirmwareCompatibilityDetail downloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing getClass() instead of using instanceof means a subclass instance is never
        // equal to a plain FirmwareCompatibilityDetail, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareCompatibilityDetail firmwareCompatibilityDetail = (FirmwareCompatibilityDetail) o;
        return Objects.equals(firmwareType, firmwareCompatibilityDetail.firmwareType) && Objects.equals(firmwareVersion, firmwareCompatibilityDetail.firmwareVersion) && Objects.equals(firmwareId, firmwareCompatibilityDetail.firmwareId) && Objects.equals(fingerprint, firmwareCompatibilityDetail.fingerprint) && Objects.equals(downloadUrl, firmwareCompatibilityDetail.downloadUrl);
    }

    @Override
    public int hashCode() {
        // fingerprint is compared in equals but left out of the hash, so two objects that differ
        // only in fingerprint are unequal yet share a hash code, while equal objects still hash
        // alike.
        return Objects.hash(firmwareType, firmwareVersion, firmwareId, downloadUrl);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class FirmwareCompatibilityDetail {\n");

        sb.append("    firmwareType: ").append(toIndentedString(firmwareType)).append("\n");
        sb.append("    firmwareVersion: ").append(toIndentedString(firmwareVersion)).append("\n");
        sb.append("    firmwareId: ").append(toIndentedString(firmwareId)).append("\n");
        sb.append("    downloadUrl: ").append(toIndentedString(downloadUrl)).append("\n");
        sb.append("    fingerprint: ").append(toIndentedString(fingerprint)).append("\n");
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
        // Each line break gets four spaces after it, so a value "a\nb" prints as "a" and then "
        // b", which lines nested output up under the field label.
        return o.toString().replace("\n", "\n    ");
    }

}
