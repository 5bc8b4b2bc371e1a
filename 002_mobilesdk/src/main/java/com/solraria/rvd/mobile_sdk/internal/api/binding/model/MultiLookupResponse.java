/*
 * Batch response that holds an ordered list of LookupResponse entries, which Gson fills from the
 * "lookups" key. The list starts empty, so a payload without that key gives an empty list rather
 * than null. The lookups and setLookups methods replace the list by reference without copying it.
 * equals, hashCode and toString all come from this one list.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response for multiple lookup requests. For each request from the request lookup array this contains a response in the same order.
 */
@ApiModel(description = "Response for multiple lookup requests. For each request from the request lookup array this contains a response in the same order. ")
public class MultiLookupResponse {

    @SerializedName("lookups")
    private List<LookupResponse> lookups = new ArrayList<>();

    public MultiLookupResponse lookups(List<LookupResponse> lookups) {
        this.lookups = lookups;
        return this;
    }

    /**
     * Appends to the list currently held; it throws NullPointerException if that list was replaced
     * with null.
     */
    public MultiLookupResponse addLookupsItem(LookupResponse lookupsItem) {
        this.lookups.add(lookupsItem);
        return this;
    }

    /**
     * Get lookups
     * @return lookups
     */
    @ApiModelProperty(example = "null", value = "")
    public List<LookupResponse> getLookups() {
        return lookups;
    }

    public void setLookups(List<LookupResponse> lookups) {
        this.lookups = lookups;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiLookupResponse multiLookupResponse = (MultiLookupResponse) o;
        // The lists are compared through the project's Objects helper, so both the order and the
        // contents of the entries take part.
        return Objects.equals(this.lookups, multiLookupResponse.lookups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lookups);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class MultiLookupResponse {\n");

        sb.append("    lookups: ").append(toIndentedString(lookups)).append("\n");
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
        // A nested response whose toString is "x\ny" comes out as "x\n    y", which aligns it
        // under the "lookups:" label.
        return o.toString().replace("\n", "\n    ");
    }

}
