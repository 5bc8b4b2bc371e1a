/*
 * Represents an ECU as a numeric id plus two string lists, configuration data and SSLI request
 * data. Each field carries both SerializedName and Expose, so Gson keeps it even when it writes
 * only exposed fields. equals and hashCode use java.util.Objects over all three fields, and
 * toString passes the lists through Utils.toString before indenting them.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Represents an ECU
 */
public class Ecu {

    @SerializedName("ecuId")
    @Expose
    private Integer ecuId = null;

    @SerializedName("configurationData")
    @Expose
    private List<String> configurationData = null;

    @SerializedName("ssliRequestData")
    @Expose
    private List<String> ssliRequestData = null;

    public Ecu ecuId(Integer ecuId) {
        // ecuId is the only field with a chainable setter; the lists are set through plain setters
        // only.
        this.ecuId = ecuId;
        return this;
    }

    /**
     * The ECU's ID
     *
     * @return ecuId
     **/
    public Integer getEcuId() {
        return ecuId;
    }

    public void setEcuId(Integer ecuId) {
        this.ecuId = ecuId;
    }

    /**
     * Configuration data
     *
     * @return configurationData
     **/
    public List<String> getConfigurationData() {
        return configurationData;
    }

    public void setConfigurationData(List<String> configurationData) {
        this.configurationData = configurationData;
    }

    /**
     * SSLI request data buffer
     *
     * @return ssliRequestData
     **/
    public List<String> getSsliRequestData() {
        return ssliRequestData;
    }

    public void setSsliRequestData(List<String> ssliRequestData) {
        this.ssliRequestData = ssliRequestData;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Ecu ecu = (Ecu) o;
        // java.util.Objects.equals treats two nulls as equal and compares the lists element by
        // element in order.
        return Objects.equals(this.ecuId, ecu.ecuId) &&
                Objects.equals(this.configurationData, ecu.configurationData) &&
                Objects.equals(this.ssliRequestData, ecu.ssliRequestData);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal ECUs hash alike.
        return Objects.hash(ecuId, configurationData, ssliRequestData);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Ecu {\n");
        sb.append("    ecuId: ").append(toIndentedString(ecuId)).append("\n");
        // Each list goes through Utils.toString first, and its result is then indented like every
        // other field.
        sb.append("    configurationData: ").append(toIndentedString(Utils.toString(configurationData))).append("\n");
        sb.append("    ssliRequestData: ").append(toIndentedString(Utils.toString(ssliRequestData))).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private String toIndentedString(java.lang.Object o) {
        // Null becomes the text null. Otherwise each newline in the text gains four spaces.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }


}
