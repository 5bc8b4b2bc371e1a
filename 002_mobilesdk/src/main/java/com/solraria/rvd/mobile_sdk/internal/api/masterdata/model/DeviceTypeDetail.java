/*
 * Describes one device type's hardware, including revision, memory sizes, serial prefix and
 * network interfaces, for Gson mapping from snake_case JSON keys. Each property has a getter, a
 * setter and a chaining fluent setter. The interface list also has an add method that appends to
 * the list the object currently holds. equals and hashCode compare all six fields, and toString
 * prints them one per line.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeDetail {
  /**
   * Gson binds this field to the key device_type; the other fields use the same annotation style
   * for their snake_case keys.
   */
  @SerializedName("device_type")
  private String deviceType = null;

  @SerializedName("hardware_revision")
  private String hardwareRevision = null;

  /**
   * Flash and RAM sizes are kept as strings exactly as received; no unit or number is parsed here.
   */
  @SerializedName("flash_size")
  private String flashSize = null;

  @SerializedName("ram_size")
  private String ramSize = null;

  @SerializedName("serial_number_prefix")
  private String serialNumberPrefix = null;

  /**
   * Starts as an empty list so addNetworkInterfacesItem works on a new instance; after
   * networkInterfaces(null) or setNetworkInterfaces(null), a later add throws
   * NullPointerException.
   */
  @SerializedName("network_interfaces")
  private List<String> networkInterfaces = new ArrayList<String>();

  public DeviceTypeDetail deviceType(String deviceType) {
    this.deviceType = deviceType;
    return this;
  }

   /**
   * Name of device type.
   * @return deviceType
  **/
  @ApiModelProperty(example = "null", value = "Name of device type.")
  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public DeviceTypeDetail hardwareRevision(String hardwareRevision) {
    this.hardwareRevision = hardwareRevision;
    return this;
  }

   /**
   * Hardware revision identifier.
   * @return hardwareRevision
  **/
  @ApiModelProperty(example = "null", value = "Hardware revision identifier.")
  public String getHardwareRevision() {
    return hardwareRevision;
  }

  public void setHardwareRevision(String hardwareRevision) {
    this.hardwareRevision = hardwareRevision;
  }

  public DeviceTypeDetail flashSize(String flashSize) {
    this.flashSize = flashSize;
    return this;
  }

   /**
   * Size of Flash ROM.
   * @return flashSize
  **/
  @ApiModelProperty(example = "null", value = "Size of Flash ROM.")
  public String getFlashSize() {
    return flashSize;
  }

  public void setFlashSize(String flashSize) {
    this.flashSize = flashSize;
  }

  public DeviceTypeDetail ramSize(String ramSize) {
    this.ramSize = ramSize;
    return this;
  }

   /**
   * Size of RAM
   * @return ramSize
  **/
  @ApiModelProperty(example = "null", value = "Size of RAM")
  public String getRamSize() {
    return ramSize;
  }

  public void setRamSize(String ramSize) {
    this.ramSize = ramSize;
  }

  public DeviceTypeDetail serialNumberPrefix(String serialNumberPrefix) {
    this.serialNumberPrefix = serialNumberPrefix;
    return this;
  }

   /**
   * Prefix of device serial number.
   * @return serialNumberPrefix
  **/
  @ApiModelProperty(example = "null", value = "Prefix of device serial number.")
  public String getSerialNumberPrefix() {
    return serialNumberPrefix;
  }

  public void setSerialNumberPrefix(String serialNumberPrefix) {
    this.serialNumberPrefix = serialNumberPrefix;
  }

  /**
   * Keeps the caller's list object itself, so the add method and any outside changes both change
   * that same list.
   */
  public DeviceTypeDetail networkInterfaces(List<String> networkInterfaces) {
    this.networkInterfaces = networkInterfaces;
    return this;
  }

  /**
   * Appends to the list currently held: on a new instance, adding eth0 and then wlan0 leaves
   * [eth0, wlan0]. If the list came from a caller, the caller sees the addition too.
   */
  public DeviceTypeDetail addNetworkInterfacesItem(String networkInterfacesItem) {
    this.networkInterfaces.add(networkInterfacesItem);
    return this;
  }

   /**
   * list of network interfaces
   * @return networkInterfaces
  **/
  @ApiModelProperty(example = "null", value = "list of network interfaces")
  public List<String> getNetworkInterfaces() {
    // Returns the held list itself, so changes made through it alter this object's equals and
    // hashCode results.
    return networkInterfaces;
  }

  public void setNetworkInterfaces(List<String> networkInterfaces) {
    this.networkInterfaces = networkInterfaces;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass instead of instanceof, so a subclass instance never equals a DeviceTypeDetail.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceTypeDetail deviceTypeDetail = (DeviceTypeDetail) o;
    // The interface lists are compared through List equality, which depends on order, so [eth0,
    // wlan0] and [wlan0, eth0] make two otherwise identical details unequal.
    return Objects.equals(this.deviceType, deviceTypeDetail.deviceType) &&
        Objects.equals(this.hardwareRevision, deviceTypeDetail.hardwareRevision) &&
        Objects.equals(this.flashSize, deviceTypeDetail.flashSize) &&
        Objects.equals(this.ramSize, deviceTypeDetail.ramSize) &&
        Objects.equals(this.serialNumberPrefix, deviceTypeDetail.serialNumberPrefix) &&
        Objects.equals(this.networkInterfaces, deviceTypeDetail.networkInterfaces);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal details share a hash code; because
    // the list is included, the hash changes when the list is changed.
    return Objects.hash(deviceType, hardwareRevision, flashSize, ramSize, serialNumberPrefix, networkInterfaces);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceTypeDetail {\n");

    sb.append("    deviceType: ").append(toIndentedString(deviceType)).append("\n");
    sb.append("    hardwareRevision: ").append(toIndentedString(hardwareRevision)).append("\n");
    sb.append("    flashSize: ").append(toIndentedString(flashSize)).append("\n");
    sb.append("    ramSize: ").append(toIndentedString(ramSize)).append("\n");
    sb.append("    serialNumberPrefix: ").append(toIndentedString(serialNumberPrefix)).append("\n");
    // The interface list prints through its own toString; an ArrayList holding eth0 and wlan0
    // shows as [eth0, wlan0].
    sb.append("    networkInterfaces: ").append(toIndentedString(networkInterfaces)).append("\n");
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
    // Adds four spaces after each newline so multi-line values line up under their label; a null
    // field prints as the text null.
    return o.toString().replace("\n", "\n    ");
  }

}
