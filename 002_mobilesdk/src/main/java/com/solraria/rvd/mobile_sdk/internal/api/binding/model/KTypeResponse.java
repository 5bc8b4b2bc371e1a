/*
 * Read-only result of the K-type menus: the K-type number and the engine code as strings read by
 * Gson. No setters exist, so the values come only from deserialization, and both fields decide
 * equality and the hash.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * The K-type number and engine code of the engine chosen in the K-type menus.
 */
public class KTypeResponse {

    /**
     * Kept as a string, so leading zeros or non-digit text in the reply come through unchanged.
     */
    @SerializedName("ktype")
    private String ktype = null;

    @SerializedName("engineCode")
    private String engineCode = null;

    @ApiModelProperty(example = "null", value = "The K-type number.")
    public String getKtype() {
        return ktype;
    }

    @ApiModelProperty(example = "null", value = "The engine code.")
    public String getEngineCode() {
        return engineCode;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KTypeResponse that = (KTypeResponse) o;
        return Objects.equals(this.ktype, that.ktype) && Objects.equals(this.engineCode, that.engineCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ktype, engineCode);
    }

    @Override
    public String toString() {
        // Puts each field on its own indented line, and null shows as the word null.
        return "class KTypeResponse {\n    ktype: " + ktype + "\n    engineCode: " + engineCode + "\n}";
    }
}
