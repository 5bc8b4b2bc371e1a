/*
 * Batch request that bundles a user locale and an ordered list of LookupStepRequest entries for
 * one server call. The list starts empty, so entries can be added one at a time with
 * addLookupsItem. The lookups and setLookups methods replace the list with the caller's list by
 * reference. Gson serializes the entries in list order, so the order of addLookupsItem calls is
 * the order sent.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for multiple lookups. Response will be a MultiLookupResponse containing responses for each requests from the lookup array in the same order.
 */
@ApiModel(description = "Request for multiple lookups. Response will be a MultiLookupResponse containing responses for each requests from the lookup array in the same order. ")
public class MultiLookupRequest {

    /**
     * Starts null, and with Gson's default of skipping nulls the "userLocale" key is then left out
     * of the JSON.
     */
    @SerializedName("userLocale")
    private String userLocale = null;

    @SerializedName("lookups")
    private List<LookupStepRequest> lookups = new ArrayList<>();

    public MultiLookupRequest userLocale(String userLocale) {
        this.userLocale = userLocale;
        return this;
    }

    /**
     * Locale of the user, e.g. en_UK, de_AT, de_DE, en, de.
     * @return userLocale
     */
    @ApiModelProperty(example = "null", value = "Locale of the user, e.g. en_UK, de_AT, de_DE, en, de.")
    public String getUserLocale() {
        return userLocale;
    }

    public void setUserLocale(String userLocale) {
        this.userLocale = userLocale;
    }

    public MultiLookupRequest lookups(List<LookupStepRequest> lookups) {
        this.lookups = lookups;
        return this;
    }

    /**
     * Appends to the current list; after lookups(null) or setLookups(null) this throws
     * NullPointerException.
     */
    public MultiLookupRequest addLookupsItem(LookupStepRequest lookupsItem) {
        this.lookups.add(lookupsItem);
        return this;
    }

    /**
     * Get lookups
     * @return lookups
     */
    @ApiModelProperty(example = "null", value = "")
    public List<LookupStepRequest> getLookups() {
        return lookups;
    }

    public void setLookups(List<LookupStepRequest> lookups) {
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
        MultiLookupRequest multiLookupRequest = (MultiLookupRequest) o;
        // Both the locale and the list, compared in order, must match for two batches to be equal.
        return Objects.equals(this.userLocale, multiLookupRequest.userLocale) && Objects
            .equals(this.lookups, multiLookupRequest.lookups);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userLocale, lookups);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class MultiLookupRequest {\n");

        sb.append("    userLocale: ").append(toIndentedString(userLocale)).append("\n");
        // Each nested LookupStepRequest prints over several lines, and toIndentedString adds four
        // spaces after every line break so those lines sit under the "lookups:" label.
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
        return o.toString().replace("\n", "\n    ");
    }

}
