/*
 * Describes one lookup entry: an ECU id together with its numeric fault codes and its bitmapped
 * fault codes. The two lists start empty, and each has an add method that returns this so entries
 * can be chained. equals, hashCode and toString cover all three fields, including the bitmapped
 * list, which Gson skips by default because it is transient.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class DtcInterpreterRequestLookups {
    @Expose
    private transient List<DtcInterpreterRequestBitmappedFaultCodes> bitmappedFaultCodes = new ArrayList<>();

    @SerializedName("ecuId")
    private Long ecuId = null;

    @SerializedName("numericFaultCodes")
    private List<DtcInterpreterRequestNumericFaultCodes> numericFaultCodes = new ArrayList<>();

    public DtcInterpreterRequestLookups bitmappedFaultCodes(List<DtcInterpreterRequestBitmappedFaultCodes> bitmappedFaultCodes) {
        this.bitmappedFaultCodes = bitmappedFaultCodes;
        return this;
    }

    public DtcInterpreterRequestLookups addBitmappedFaultCodesItem(DtcInterpreterRequestBitmappedFaultCodes bitmappedFaultCodesItem) {
        // Appends to the list held at the moment; once the list has been replaced with null, this
        // throws NullPointerException.
        this.bitmappedFaultCodes.add(bitmappedFaultCodesItem);
        return this;
    }

    /**
     * Get bitmappedFaultCodes
     *
     * @return bitmappedFaultCodes
     **/
    @ApiModelProperty(example = "null", value = "")
    public List<DtcInterpreterRequestBitmappedFaultCodes> getBitmappedFaultCodes() {
        return bitmappedFaultCodes;
    }

    public void setBitmappedFaultCodes(List<DtcInterpreterRequestBitmappedFaultCodes> bitmappedFaultCodes) {
        this.bitmappedFaultCodes = bitmappedFaultCodes;
    }

    public DtcInterpreterRequestLookups ecuId(Long ecuId) {
        this.ecuId = ecuId;
        return this;
    }

    /**
     * The ID of the ECU for which to translate DTCs.
     *
     * @return ecuId
     **/
    @ApiModelProperty(example = "null", value = "The ID of the ECU for which to translate DTCs.")
    public Long getEcuId() {
        return ecuId;
    }

    public void setEcuId(Long ecuId) {
        this.ecuId = ecuId;
    }

    public DtcInterpreterRequestLookups numericFaultCodes(List<DtcInterpreterRequestNumericFaultCodes> numericFaultCodes) {
        // Stores the caller's list reference without copying it.
        this.numericFaultCodes = numericFaultCodes;
        return this;
    }

    public DtcInterpreterRequestLookups addNumericFaultCodesItem(DtcInterpreterRequestNumericFaultCodes numericFaultCodesItem) {
        // Appends in call order, so two calls produce a numericFaultCodes array of two entries in
        // that order.
        this.numericFaultCodes.add(numericFaultCodesItem);
        return this;
    }

    /**
     * Get numericFaultCodes
     *
     * @return numericFaultCodes
     **/
    @ApiModelProperty(example = "null", value = "")
    public List<DtcInterpreterRequestNumericFaultCodes> getNumericFaultCodes() {
        return numericFaultCodes;
    }

    public void setNumericFaultCodes(List<DtcInterpreterRequestNumericFaultCodes> numericFaultCodes) {
        this.numericFaultCodes = numericFaultCodes;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterRequestLookups dtcInterpreterRequestLookups = (DtcInterpreterRequestLookups) o;
        // The bitmapped list takes part in equality even though Gson does not send it, so two
        // lookups with identical JSON can still be unequal.
        return Objects.equals(this.bitmappedFaultCodes, dtcInterpreterRequestLookups.bitmappedFaultCodes) &&
                Objects.equals(this.ecuId, dtcInterpreterRequestLookups.ecuId) &&
                Objects.equals(this.numericFaultCodes, dtcInterpreterRequestLookups.numericFaultCodes);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(bitmappedFaultCodes, ecuId, numericFaultCodes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DtcInterpreterRequestLookups {\n");

        // Prints ecuId first, ahead of both lists, whatever order the fields are declared in.
        sb.append("    ecuId: ").append(toIndentedString(ecuId)).append("\n");
        sb.append("    bitmappedFaultCodes: ").append(toIndentedString(bitmappedFaultCodes)).append("\n");
        sb.append("    numericFaultCodes: ").append(toIndentedString(numericFaultCodes)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null becomes the text null. Otherwise each newline gains four spaces, which indents
        // nested list text.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
