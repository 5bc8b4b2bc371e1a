/*
 * Wraps the ECU entries that Gson reads from the "ecus" key. The list starts empty, so a fresh
 * config answers getEcus with an empty list. getEcus returns the field itself, so a caller that
 * adds to it changes this config.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSLI configuration data and SSLI requests for the resolved ECUs.
 */
public class SSLIConfig {

    @SerializedName("ecus")
    private List<Ecu> ecus = new ArrayList<>();

    @ApiModelProperty(example = "null", value = "")
    public List<Ecu> getEcus() {
        return ecus;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(this.ecus, ((SSLIConfig) o).ecus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ecus);
    }

    @Override
    public String toString() {
        // Each newline in the list's text is followed by four spaces, so nested ECU lines stay
        // indented under the "ecus:" label.
        return "class SSLIConfig {\n    ecus: " + String.valueOf(ecus).replace("\n", "\n    ") + "\n}";
    }
}
