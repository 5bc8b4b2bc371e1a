/*
 * Holds the header package and the ordered per-ECU packages of a config package reply as Gson
 * reads them. Only getters exist, and the ecus getter returns the live list. toString prints
 * nested objects through toIndentedString so that their multi-line text lines up under this
 * object's fields.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration packages for the resolved ECUs, plus a header package.
 */
@ApiModel(description = "The configuration packages for the resolved ECUs, plus a header package. ")
public class EcuConfigPackageResponse {

    @SerializedName("header")
    private AutodetectPackageHeader header;

    /**
     * Starts as an empty list, so a reply without an ecus key gives an empty list instead of null.
     */
    @SerializedName("ecus")
    private List<EcuConfigPackageResponseEcus> ecus = new ArrayList<>();

    @ApiModelProperty(example = "null", value = "")
    public AutodetectPackageHeader getHeader() {
        return header;
    }

    /**
     * One entry per ECU, in the order they are to be installed.
     * @return ecus
     */
    @ApiModelProperty(example = "null", value = "")
    public List<EcuConfigPackageResponseEcus> getEcus() {
        // Returns the stored list itself, so a caller's add or remove changes this response and
        // its hash.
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
        EcuConfigPackageResponse ecuConfigPackageResponse = (EcuConfigPackageResponse) o;
        return Objects.equals(this.header, ecuConfigPackageResponse.header) && Objects.equals(this.ecus, ecuConfigPackageResponse.ecus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(header, ecus);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EcuConfigPackageResponse {\n");
        sb.append("    header: ").append(toIndentedString(header)).append("\n");
        sb.append("    ecus: ").append(toIndentedString(ecus)).append("\n");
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
        // Example: the nested text "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n
        // }", which indents every line after the first by four more spaces.
        return o.toString().replace("\n", "\n    ");
    }
}
