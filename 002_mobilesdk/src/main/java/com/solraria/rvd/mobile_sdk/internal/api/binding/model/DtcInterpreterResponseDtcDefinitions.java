/*
 * Holds one fault code definition as Gson reads it from the interpreter response: an ECU id, the
 * numeric code, its display form and a description. ecuId has only a getter, so only
 * deserialization sets it, while the other three fields can also be overwritten through setters.
 * Equality covers all four fields, so the same code with a different text counts as a different
 * definition.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * The readable definition of one fault code of one ECU.
 */
public class DtcInterpreterResponseDtcDefinitions {

    /**
     * Boxed, so a missing key stays null rather than 0.
     */
    @SerializedName("ecuId")
    private Long ecuId = null;

    @SerializedName("faultCode")
    private Integer faultCode = null;

    @SerializedName("displayCode")
    private String displayCode = null;

    @SerializedName("description")
    private String description = null;

    /**
     * The ApiModelProperty annotations only document the model and have no effect on how Gson
     * reads it.
     */
    @ApiModelProperty(example = "null", value = "ID of the ECU that reported the fault code.")
    public Long getEcuId() {
        return ecuId;
    }

    @ApiModelProperty(example = "null", value = "The numeric fault code.")
    public Integer getFaultCode() {
        return faultCode;
    }

    /**
     * Changing a field after the object is in a hash-based collection changes its hash.
     */
    public void setFaultCode(Integer faultCode) {
        this.faultCode = faultCode;
    }

    @ApiModelProperty(example = "null", value = "The fault code as it is displayed, e.g. P0100.")
    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    @ApiModelProperty(example = "null", value = "Text describing the fault code.")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterResponseDtcDefinitions that = (DtcInterpreterResponseDtcDefinitions) o;
        return Objects.equals(this.ecuId, that.ecuId) && Objects.equals(this.faultCode, that.faultCode) && Objects.equals(this.displayCode, that.displayCode) && Objects.equals(this.description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ecuId, faultCode, displayCode, description);
    }

    @Override
    public String toString() {
        // Puts each field on its own indented line, and a null value prints as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("class DtcInterpreterResponseDtcDefinitions {\n");
        sb.append("    ecuId: ").append(ecuId).append("\n");
        sb.append("    faultCode: ").append(faultCode).append("\n");
        sb.append("    displayCode: ").append(displayCode).append("\n");
        sb.append("    description: ").append(description).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
