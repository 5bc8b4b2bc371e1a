/*
 * Bundles a device serial number, a VIN, an automatic result and a list of manual parameter
 * results into the object that ValidationRESTClient.putDiagnosticsTestResult passes on. Fields can
 * be set through fluent methods that return this or through plain setters. equals and hashCode use
 * all four fields, and toString nests each field's text with four-space indentation.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
* Container for diagnostics results (automatic and manual) 
 **/
@ApiModel(description = "Container for diagnostics results (automatic and manual) ")
public class DiagnosticsTestResult {
  @SerializedName("deviceSerialNumber")
  private String deviceSerialNumber = null;

  @SerializedName("vin")
  private String vin = null;

  @SerializedName("automaticResult")
  private Object automaticResult = null;

  @SerializedName("manualResult")
  private List<ParameterValidationResultData> manualResult = new ArrayList<>();

  public DiagnosticsTestResult deviceSerialNumber(String deviceSerialNumber) {
    this.deviceSerialNumber = deviceSerialNumber;
    return this;
  }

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

  public DiagnosticsTestResult vin(String vin) {
    this.vin = vin;
    return this;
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

  public DiagnosticsTestResult automaticResult(Object automaticResult) {
    this.automaticResult = automaticResult;
    return this;
  }

   /**
   * Validation result data of the automatic service validation.
   * @return automaticResult
  **/
  @ApiModelProperty(example = "null", value = "")
  public Object getAutomaticResult() {
    return automaticResult;
  }

  public void setAutomaticResult(Object automaticResult) {
    this.automaticResult = automaticResult;
  }

  public DiagnosticsTestResult manualResult(List<ParameterValidationResultData> manualResult) {
    // Stores the caller's list reference without copying it, so later changes to that list show up
    // here.
    this.manualResult = manualResult;
    return this;
  }

  public DiagnosticsTestResult addManualResultItem(ParameterValidationResultData manualResultItem) {
    // Appends to whichever list is held at the moment, which includes one passed in earlier; an
    // unmodifiable list makes this throw.
    this.manualResult.add(manualResultItem);
    return this;
  }

   /**
   * Validation result data of the manual service validation.  
   * @return manualResult
  **/
  @ApiModelProperty(example = "null", value = "")
  public List<ParameterValidationResultData> getManualResult() {
    // Returns the live list, so changes made through it alter this object.
    return manualResult;
  }

  public void setManualResult(List<ParameterValidationResultData> manualResult) {
    this.manualResult = manualResult;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DiagnosticsTestResult diagnosticsTestResult = (DiagnosticsTestResult) o;
    // Compares all four fields in turn, and stops at the first one that differs.
    return Objects.equals(this.deviceSerialNumber, diagnosticsTestResult.deviceSerialNumber) &&
        Objects.equals(this.vin, diagnosticsTestResult.vin) &&
        Objects.equals(this.automaticResult, diagnosticsTestResult.automaticResult) &&
        Objects.equals(this.manualResult, diagnosticsTestResult.manualResult);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares.
    return Objects.hash(deviceSerialNumber, vin, automaticResult, manualResult);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DiagnosticsTestResult {\n");
    
    sb.append("    deviceSerialNumber: ").append(toIndentedString(deviceSerialNumber)).append("\n");
    sb.append("    vin: ").append(toIndentedString(vin)).append("\n");
    // When the automatic result holds a model such as AutomaticValidationResultData, its
    // multi-line text is indented one level deeper here.
    sb.append("    automaticResult: ").append(toIndentedString(automaticResult)).append("\n");
    sb.append("    manualResult: ").append(toIndentedString(manualResult)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null becomes the text null. Otherwise newlines get four trailing spaces, so "x\ny" turns
    // into "x\n    y".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
