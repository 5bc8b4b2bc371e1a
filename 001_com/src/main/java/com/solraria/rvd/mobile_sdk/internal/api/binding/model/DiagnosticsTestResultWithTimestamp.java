/*
 * Gson-mapped model of one stored validation record: device serial number, VIN, timestamp, an
 * untyped automatic result and a list of manual per-parameter results. Values can be set through
 * plain setters or through fluent methods that return this, so a record can be built in one
 * chained expression. equals and hashCode cover all five fields, and toString produces an indented
 * multi-line dump.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Container for diagnostics results (Automatic and manual)
 */
@ApiModel(description = "Container for diagnostics results (automatic and manual) ")

public class DiagnosticsTestResultWithTimestamp {
  @SerializedName("deviceSerialNumber")
  private String deviceSerialNumber = null;

  @SerializedName("vin")
  private String vin = null;

  @SerializedName("timestamp")
  private DateTime timestamp = null;

  /**
   * Declared as Object, so Gson fills it with generic structures built from the JSON (maps, lists,
   * numbers, strings) rather than a typed model.
   */
  @SerializedName("automaticResult")
  private Object automaticResult = null;

  /**
   * Starts as an empty list so that addManualResultItem works on a fresh instance. If
   * setManualResult or manualResult stores null, a later addManualResultItem throws
   * NullPointerException.
   */
  @SerializedName("manualResult")
  private List<ParameterValidationResultData> manualResult = new ArrayList<ParameterValidationResultData>();

  /**
   * Serial Number of the VDC Device
   * @return deviceSerialNumber
   **/
  @ApiModelProperty(example = "null", value = "Serial Number of the VDC Device")
  public String getDeviceSerialNumber() {
    return deviceSerialNumber;
  }

  public void setDeviceSerialNumber(String deviceSerialNumber) {
    this.deviceSerialNumber = deviceSerialNumber;
  }

  /**
   * The vehicle identification number
   * @return vin
   **/
  @ApiModelProperty(example = "null", value = "The vehicle identification number")
  public String getVin() {
    return vin;
  }

  public void setVin(String vin) {
    this.vin = vin;
  }

  /**
   * The timestamp when the validation data was stored to AWS dynamoDb
   * @return timestamp
   **/
  @ApiModelProperty(example = "null", value = "The timestamp when the validation data was stored to AWS dynamoDb")
  public DateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(DateTime timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Get automaticResult
   * @return automaticResult
   **/
  @ApiModelProperty(example = "null", value = "")
  public Object getAutomaticResult() {
    return automaticResult;
  }

  public void setAutomaticResult(Object automaticResult) {
    this.automaticResult = automaticResult;
  }

  /**
   * Get manualResult
   * @return manualResult
   **/
  @ApiModelProperty(example = "null", value = "")
  public List<ParameterValidationResultData> getManualResult() {
    return manualResult;
  }

  /**
   * Stores the given list itself, not a copy, so later changes the caller makes to it show up
   * here.
   */
  public void setManualResult(List<ParameterValidationResultData> manualResult) {
    this.manualResult = manualResult;
  }

  public DiagnosticsTestResultWithTimestamp deviceSerialNumber(String deviceSerialNumber) {
    this.deviceSerialNumber = deviceSerialNumber;
    return this;
  }

  public DiagnosticsTestResultWithTimestamp vin(String vin) {
    this.vin = vin;
    return this;
  }


  public DiagnosticsTestResultWithTimestamp timestamp(DateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }


  public DiagnosticsTestResultWithTimestamp automaticResult(Object automaticResult) {
    this.automaticResult = automaticResult;
    return this;
  }


  public DiagnosticsTestResultWithTimestamp manualResult(List<ParameterValidationResultData> manualResult) {
    this.manualResult = manualResult;
    return this;
  }

  /**
   * Appends to whatever list is currently held, which may be one a caller passed in. An
   * unmodifiable list there makes add throw UnsupportedOperationException.
   */
  public DiagnosticsTestResultWithTimestamp addManualResultItem(ParameterValidationResultData manualResultItem) {
    this.manualResult.add(manualResultItem);
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DiagnosticsTestResultWithTimestamp diagnosticsTestResultWithTimestamp = (DiagnosticsTestResultWithTimestamp) o;
    // The list is compared element by element in order. Joda's DateTime equality also compares the
    // chronology, so the same instant in two time zones counts as different.
    return Objects.equals(this.deviceSerialNumber, diagnosticsTestResultWithTimestamp.deviceSerialNumber) &&
            Objects.equals(this.vin, diagnosticsTestResultWithTimestamp.vin) &&
            Objects.equals(this.timestamp, diagnosticsTestResultWithTimestamp.timestamp) &&
            Objects.equals(this.automaticResult, diagnosticsTestResultWithTimestamp.automaticResult) &&
            Objects.equals(this.manualResult, diagnosticsTestResultWithTimestamp.manualResult);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal records give equal hashes.
    return Objects.hash(deviceSerialNumber, vin, timestamp, automaticResult, manualResult);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DiagnosticsTestResultWithTimestamp {\n");

    sb.append("    deviceSerialNumber: ").append(toIndentedString(deviceSerialNumber)).append("\n");
    sb.append("    vin: ").append(toIndentedString(vin)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    automaticResult: ").append(toIndentedString(automaticResult)).append("\n");
    sb.append("    manualResult: ").append(toIndentedString(manualResult)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Renders null as the word null. Otherwise it indents every line after the first by four spaces
   * so nested text lines up under its label; for example, "a\nb" becomes "a\n    b".
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
