/*
 * Holds the translated DTC definitions that the interpreter returns, as a single list mapped by
 * Gson under dtcDefinitions. The list can be replaced whole or extended one item at a time.
 * equals, hashCode and toString all depend on this one list.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response containing translated DTCs.
 **/
@ApiModel(description = "Response containing translated DTCs. ")
public class DtcInterpreterResponse {
    @SerializedName("dtcDefinitions")
    private List<DtcInterpreterResponseDtcDefinitions> dtcDefinitions = new ArrayList<>();

    public DtcInterpreterResponse dtcDefinitions(List<DtcInterpreterResponseDtcDefinitions> dtcDefinitions) {
        // Stores the given list reference without copying it, so the caller and this object share
        // it.
        this.dtcDefinitions = dtcDefinitions;
        return this;
    }

    public DtcInterpreterResponse addDtcDefinitionsItem(DtcInterpreterResponseDtcDefinitions dtcDefinitionsItem) {
        // Appends to the list held at the moment; after setDtcDefinitions(null), this throws
        // NullPointerException.
        this.dtcDefinitions.add(dtcDefinitionsItem);
        return this;
    }

    /**
     * Get dtcDefinitions
     *
     * @return dtcDefinitions
     **/
    @ApiModelProperty(example = "null", value = "")
    public List<DtcInterpreterResponseDtcDefinitions> getDtcDefinitions() {
        return dtcDefinitions;
    }

    public void setDtcDefinitions(List<DtcInterpreterResponseDtcDefinitions> dtcDefinitions) {
        this.dtcDefinitions = dtcDefinitions;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterResponse dtcInterpreterResponse = (DtcInterpreterResponse) o;
        // Two responses are equal when their lists hold equal definitions in the same order.
        return Objects.equals(this.dtcDefinitions, dtcInterpreterResponse.dtcDefinitions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dtcDefinitions);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DtcInterpreterResponse {\n");

        // The list's text is indented so that multi-line definitions nest under the field name.
        sb.append("    dtcDefinitions: ").append(toIndentedString(dtcDefinitions)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}
