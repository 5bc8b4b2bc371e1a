/*
 * Per-ECU section of a config package response that holds three string arrays: configuration data,
 * request/response data and live data. Gson binds each array to a JSON key of the same name. Each
 * field has a fluent setter that returns this, plus a plain getter and setter, and all of them
 * keep the array by reference, so writing to an element through a getter changes this object.
 * equals and hashCode go through the project's Objects helper, and toString renders each array
 * with Arrays.toString.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Arrays;

public class EcuConfigPackageResponseEcus {

    /**
     * None of the three arrays has an initializer, so a payload that lacks one of the keys leaves
     * that field null.
     */
    @SerializedName("configurationData")
    private String[] configurationData;

    @SerializedName("reqRespData")
    private String[] reqRespData;

    @SerializedName("liveData")
    private String[] liveData;

    public EcuConfigPackageResponseEcus configurationData(String[] configurationData) {
        this.configurationData = configurationData;
        return this;
    }

    /**
     * Configuration data section
     * @return configurationData
     */
    @ApiModelProperty(example = "null", value = "Configuration data section")
    public String[] getConfigurationData() {
        return configurationData;
    }

    public void setConfigurationData(String[] configurationData) {
        this.configurationData = configurationData;
    }

    public EcuConfigPackageResponseEcus reqRespData(String[] reqRespData) {
        this.reqRespData = reqRespData;
        return this;
    }

    /**
     * Request/response data section
     * @return reqRespData
     */
    @ApiModelProperty(example = "null", value = "Request/response data section")
    public String[] getReqRespData() {
        return reqRespData;
    }

    public void setReqRespData(String[] reqRespData) {
        this.reqRespData = reqRespData;
    }

    public EcuConfigPackageResponseEcus liveData(String[] liveData) {
        this.liveData = liveData;
        return this;
    }

    /**
     * Live data section
     * @return liveData
     */
    @ApiModelProperty(example = "null", value = "Live data section")
    public String[] getLiveData() {
        return liveData;
    }

    public void setLiveData(String[] liveData) {
        this.liveData = liveData;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EcuConfigPackageResponseEcus ecuConfigPackageResponseEcus = (EcuConfigPackageResponseEcus)o;
        // The arrays are handed to the project's Objects helper, and its comparison decides
        // whether two arrays with the same contents count as equal.
        return Objects.equals(this.configurationData, ecuConfigPackageResponseEcus.configurationData) && Objects
            .equals(this.reqRespData, ecuConfigPackageResponseEcus.reqRespData) && Objects
            .equals(this.liveData, ecuConfigPackageResponseEcus.liveData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(configurationData, reqRespData, liveData);
    }

    @Override
    public String toString() {

        // For configurationData {"a"} and the other two arrays null, the output is the class line,
        // then "    configurationData: [a]", "    reqRespData: null", "    liveData: null", then
        // "}".
        StringBuilder sb = new StringBuilder();
        sb.append("class EcuConfigPackageResponseEcus {\n");

        // Arrays.toString turns an array into "[x, y]" and a null array into the text "null", so
        // the null branch of toIndentedString is never reached from these three lines.
        sb.append("    configurationData: ").append(toIndentedString(Arrays.toString(configurationData))).append("\n");
        sb.append("    reqRespData: ").append(toIndentedString(Arrays.toString(reqRespData))).append("\n");
        sb.append("    liveData: ").append(toIndentedString(Arrays.toString(liveData))).append("\n");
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
        // An element string that holds "\n" gets four spaces after each break, which keeps it
        // indented inside the block.
        return o.toString().replace("\n", "\n    ");
    }

}
