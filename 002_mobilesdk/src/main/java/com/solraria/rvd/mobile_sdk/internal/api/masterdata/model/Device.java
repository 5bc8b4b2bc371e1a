/*
 * Describes a device as the master data API exchanges it: serial number, type, hardware revision,
 * installed firmware and log levels. Each field is mapped to its snake_case JSON key and stays
 * null until it is set. Both log level fields hold the backend's level names as plain strings, one
 * for the whole device and one map entry per component. equals, hashCode and toString all walk the
 * same six fields. toString passes nested objects through toIndentedString so that their
 * multi-line text nests under the field label.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

/**
 * Device
 */
public class Device {

    @SerializedName("unique_serial_number")
    private String uniqueSerialNumber = null;

    @SerializedName("device_type")
    private DeviceTypeDetail deviceType = null;

    @SerializedName("hardware_revision")
    private String hardwareRevision = null;

    /**
     * Null, not an empty list, until it is set or read from JSON, so callers must check it before
     * iterating.
     */
    @SerializedName("installed_firmware")
    private List<FirmwareVersion> installedFirmware = null;

    /**
     * The level as the backend names it, e.g. "INFO"; LogLevel.parseFromServer reads it.
     */
    @SerializedName("log_level")
    private String logLevel = null;

    /**
     * Component name to backend level name.
     */
    @SerializedName("log_level_per_component")
    private Map<String, String> logLevelPerComponent = null;

    public void setUniqueSerialNumber(String uniqueSerialNumber) {
        this.uniqueSerialNumber = uniqueSerialNumber;
    }

    public void setDeviceType(DeviceTypeDetail deviceType) {
        this.deviceType = deviceType;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    /**
     * Firmware installed on the device, one entry per firmware type.
     *
     * @return installedFirmware
     */
    @ApiModelProperty(example = "null", value = "Firmware installed on the device.")

    public List<FirmwareVersion> getInstalledFirmware() {
        return installedFirmware;
    }

    public void setInstalledFirmware(List<FirmwareVersion> installedFirmware) {
        this.installedFirmware = installedFirmware;
    }

    /**
     * @return logLevel
     */
    @ApiModelProperty(example = "null", value = "Log level of the device.")

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * @return logLevelPerComponent
     */
    @ApiModelProperty(example = "null", value = "Log level of each component of the device.")

    public Map<String, String> getLogLevelPerComponent() {
        // Returns the field itself, so a caller that edits the map changes this device.
        return logLevelPerComponent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a Device.
        if (o == null || getClass() != o.getClass()) return false;
        Device device = (Device) o;
        return Objects.equals(uniqueSerialNumber, device.uniqueSerialNumber) && Objects.equals(deviceType, device.deviceType) && Objects.equals(hardwareRevision, device.hardwareRevision) && Objects.equals(installedFirmware, device.installedFirmware) && Objects.equals(logLevel, device.logLevel) && Objects.equals(logLevelPerComponent, device.logLevelPerComponent);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal devices always share a hash.
        return Objects.hash(uniqueSerialNumber, deviceType, hardwareRevision, installedFirmware, logLevel, logLevelPerComponent);
    }

    @Override
    public String toString() {
        // Builds one line per field in declaration order. A null field prints as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("class Device {\n");
        sb.append("    uniqueSerialNumber: ").append(toIndentedString(uniqueSerialNumber)).append("\n");
        sb.append("    deviceType: ").append(toIndentedString(deviceType)).append("\n");
        sb.append("    hardwareRevision: ").append(toIndentedString(hardwareRevision)).append("\n");
        sb.append("    installedFirmware: ").append(toIndentedString(installedFirmware)).append("\n");
        sb.append("    logLevel: ").append(toIndentedString(logLevel)).append("\n");
        sb.append("    logLevelPerComponent: ").append(toIndentedString(logLevelPerComponent)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as "null" instead of failing on the toString() call below.
        if (o == null) {
            return "null";
        }
        // Each line break gets four spaces after it. A nested value printed as three lines "class
        // X {", "    a: 1", "}" comes out with its second and third lines pushed four more spaces
        // right, under this object's field label.
        return o.toString().replace("\n", "\n    ");
    }
}
