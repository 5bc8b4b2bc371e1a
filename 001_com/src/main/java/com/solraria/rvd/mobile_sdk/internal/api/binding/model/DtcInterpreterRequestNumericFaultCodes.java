/*
 * Gson-mapped model of one numeric fault code sent for translation. It holds the code, request
 * data, type and status stored as Integers, a request id and a raw byte list. Fluent setters exist
 * for four fields, and equals and hashCode compare faultCode, requestData, type and status.
 * getDTCDefinitions builds a DtcInterpreterResponseDtcDefinitions locally, without any lookup.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Numeric fault codes to translate.
 */
@ApiModel(description = "Numeric fault codes to translate.")

public class DtcInterpreterRequestNumericFaultCodes {

    @SerializedName("faultCode")
    private Integer faultCode = null;

    @SerializedName("requestData")
    private String requestData = null;

    @SerializedName("type")
    private Integer type = null;

    @SerializedName("status")
    private Integer status = null;

    /**
     * requestId has a getter and setter but no fluent method, and it takes no part in equals,
     * hashCode or toString.
     */
    @SerializedName("requestId")
    private Integer requestId = null;

    /**
     * Gson writes a List<Byte> as a JSON array of small numbers. There is only a setter, so the
     * value leaves this object only through serialisation.
     */
    @SerializedName("bytes")
    private List<Byte> bytes = null;

  /**
   * Fault code
   *
   * @return faultCode
   **/
    @ApiModelProperty(example = "null", value = "Fault code")
    public Integer getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(Integer faultCode) {
        this.faultCode = faultCode;
    }

  /**
   * Request data
   *
   * @return requestData
   **/
    @ApiModelProperty(example = "null", value = "Request data")
    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

  /**
   * Fault code type as a single byte
   *
   * @return type
   **/
    @ApiModelProperty(example = "null", value = "Fault code type as a single byte")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

  /**
   * Fault code status as a single byte
   *
   * @return status
   **/
    @ApiModelProperty(example = "null", value = "Fault code status as a single byte")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public void setBytes(List<Byte> bytes) {
        this.bytes = bytes;
    }

    /**
     * Each fluent method returns this, so an entry can be built in one chain, for example
     * faultCode(5).type(1).status(8).
     */
    public DtcInterpreterRequestNumericFaultCodes faultCode(Integer faultCode) {
        this.faultCode = faultCode;
        return this;
    }


    public DtcInterpreterRequestNumericFaultCodes requestData(String requestData) {
        this.requestData = requestData;
        return this;
    }


    public DtcInterpreterRequestNumericFaultCodes type(Integer type) {
        this.type = type;
        return this;
    }


    public DtcInterpreterRequestNumericFaultCodes status(Integer status) {
        this.status = status;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterRequestNumericFaultCodes dtcInterpreterRequestNumericFaultCodes = (DtcInterpreterRequestNumericFaultCodes) o;
        // Two entries that differ only in requestId or bytes compare equal, because neither field
        // is checked here or hashed below.
        return Objects.equals(this.faultCode, dtcInterpreterRequestNumericFaultCodes.faultCode) &&
                Objects.equals(this.requestData, dtcInterpreterRequestNumericFaultCodes.requestData) &&
                Objects.equals(this.type, dtcInterpreterRequestNumericFaultCodes.type) &&
                Objects.equals(this.status, dtcInterpreterRequestNumericFaultCodes.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(faultCode, requestData, type, status);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DtcInterpreterRequestNumericFaultCodes {\n");

        sb.append("    faultCode: ").append(toIndentedString(faultCode)).append("\n");
        sb.append("    requestData: ").append(toIndentedString(requestData)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Prints null as the word null instead of throwing, and adds four spaces after each line break
     * in nested text.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    // Uses the numeric fault code as both display code and description.
    public DtcInterpreterResponseDtcDefinitions getDTCDefinitions() {

        // faultCode must be set, because a null faultCode makes these toString calls throw
        // NullPointerException. type, status and requestData are not carried over. For example,
        // faultCode 1234 gives "1234" as both the display code and the description.
        DtcInterpreterResponseDtcDefinitions def = new DtcInterpreterResponseDtcDefinitions();
        def.setDisplayCode(getFaultCode().toString());
        def.setDescription(getFaultCode().toString());

        return def;
    }
}
