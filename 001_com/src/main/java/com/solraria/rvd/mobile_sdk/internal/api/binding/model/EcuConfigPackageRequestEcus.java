/*
 * Gson-mapped model of one ECU entry of an ECU config package request: an ECU id, the ids of its
 * wake-up steps, a list of sslis strings and a response data string. The lists start empty and can
 * be filled item by item or replaced whole, through fluent methods that return this or through
 * plain setters. It also supplies value-based equals and a multi-line toString.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

public class EcuConfigPackageRequestEcus {
    /**
     * The Java name wakeupStepIds differs from the JSON key wakeupSteps, which the fluent method
     * also uses. List order matters, because equals compares the lists element by element.
     */
    @SerializedName("wakeupSteps")
    private List<Integer> wakeupStepIds = new ArrayList<Integer>();

    @SerializedName("ecuId")
    private Integer ecuId = null;

    @SerializedName("sslis")
    private List<String> sslis = new ArrayList<String>();

    /**
     * Has no initializer, so it stays null until its setter or Gson assigns it.
     */
    @SerializedName("ssliResponseData")
    private String ssliResponseData;

    public EcuConfigPackageRequestEcus wakeupSteps(List<Integer> wakeupSteps){
        this.wakeupStepIds = wakeupSteps;
        return this;
    }

    /**
     * Appends to the list currently held, which after wakeupSteps or setWakeupStepIds is the
     * caller's own list. A null or unmodifiable list there makes this call throw.
     */
    public EcuConfigPackageRequestEcus addWakeupStepsItem(Integer wakeupStepsItem){
        this.wakeupStepIds.add(wakeupStepsItem);
        return this;
    }

    @ApiModelProperty(example = "null", value = "IDs of the last successful wakeup steps in the order of their execution.")
    public List<Integer> getWakeupStepIds() {
        return wakeupStepIds;
    }

    public void setWakeupStepIds(List<Integer> wakeupStepIds) {
        this.wakeupStepIds = wakeupStepIds;
    }

    public EcuConfigPackageRequestEcus ecuId(Integer ecuId){
        this.ecuId = ecuId;
        return this;

    }

    @ApiModelProperty(example = "null", value = "ECU ID")
    public Integer getEcuId() { return ecuId; }

    public void setEcuId(Integer ecuId) { this.ecuId = ecuId; }

    public EcuConfigPackageRequestEcus sslis(List<String> sslis){
        this.sslis = sslis;
        return this;

    }

    /**
     * Follows the same rule as addWakeupStepsItem and adds to whatever list sslis currently refers
     * to.
     */
    public EcuConfigPackageRequestEcus addSslisItem(String sslisItem){
        this.sslis.add(sslisItem);
        return this;
    }

    @ApiModelProperty(example = "null", value = "List of ServiceSupportLiveItems")
    public List<String> getSslis() {return sslis; }

    public void setSslis(List<String> sslis) {this.sslis = sslis; }

    public String getSsliResponseData() {
        return ssliResponseData;
    }

    public void setSsliResponseData(String ssliResponseData) {
        this.ssliResponseData = ssliResponseData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EcuConfigPackageRequestEcus ecuConfigPackageRequestEcus = (EcuConfigPackageRequestEcus) o;
        // Compares all four fields, and the lists must match in size, order and elements.
        return Objects.equals(this.wakeupStepIds, ecuConfigPackageRequestEcus.wakeupStepIds) &&
                Objects.equals(this.ecuId, ecuConfigPackageRequestEcus.ecuId) &&
                Objects.equals(this.sslis, ecuConfigPackageRequestEcus.sslis) &&
                Objects.equals(this.ssliResponseData, ecuConfigPackageRequestEcus.ssliResponseData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(wakeupStepIds, ecuId, sslis);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EcuConfigPackageRequestEcus {\n");
        sb.append("    wakeupStepIds: ").append(toIndentedString(wakeupStepIds)).append("\n");
        sb.append("    ecuId: ").append(toIndentedString(ecuId)).append("\n");
        sb.append("    sslis: ").append(toIndentedString(sslis)).append("\n");
        sb.append("    ssliResponseData: ").append(toIndentedString(ssliResponseData)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Renders null as the word null and indents each line after the first of nested text by four
     * spaces.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
