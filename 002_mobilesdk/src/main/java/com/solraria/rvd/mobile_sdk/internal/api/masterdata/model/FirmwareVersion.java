/*
 * Records one firmware entry: its type, its version and whether installing it succeeded, each
 * bound to a JSON key. It can be built empty and filled through the setters, or built whole
 * through the three-argument constructor. success is a Boolean rather than a boolean, so an
 * unknown outcome stays null instead of reading as false. equals, hashCode and toString all use
 * the same three fields.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * FirmwareVersion
 */
public class FirmwareVersion {

    @SerializedName("type")
    private String type = null;

    @SerializedName("version")
    private String version = null;

    @SerializedName("success")
    private Boolean success = null;

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON stay null.
     */
    public FirmwareVersion() {
    }

    /**
     * Stores the values as given, nulls included, with no checks.
     */
    public FirmwareVersion(String type, String version, Boolean success) {
        this.type = type;
        this.version = version;
        this.success = success;
    }

    /**
     * @return type
     */
    @ApiModelProperty(example = "null", value = "Firmware type identifier.")

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return version
     */
    @ApiModelProperty(example = "null", value = "Firmware version identifier.")

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return success
     */
    @ApiModelProperty(example = "null", value = "Whether the firmware was installed successfully.")

    public Boolean getSuccess() {
        // May return null. Unboxing the result straight into a boolean would then throw a
        // NullPointerException.
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FirmwareVersion firmwareVersion = (FirmwareVersion) o;
        // Two entries are equal only when type, version and success all match, so the same version
        // with a different install outcome counts as a different entry.
        return Objects.equals(type, firmwareVersion.type) && Objects.equals(version, firmwareVersion.version) && Objects.equals(success, firmwareVersion.success);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, version, success);
    }

    @Override
    public String toString() {
        // Fields are appended directly, so a null prints as "null" and nothing is re-indented,
        // since all three values are single-line.
        StringBuilder sb = new StringBuilder();
        sb.append("class FirmwareVersion {\n");
        sb.append("    type: ").append(type).append("\n");
        sb.append("    version: ").append(version).append("\n");
        sb.append("    success: ").append(success).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
