/*
 * Per-ECU entry of a config package request: an ECU id, the ids of wakeup steps and a list of SSLI
 * request/response items. Gson binds two of these fields to JSON keys that differ from their field
 * names. The two-argument constructor fills the id and the wakeup ids but leaves the SSLI list
 * null, and the no-argument one leaves all three fields null. equals and hashCode both run
 * java.util.Objects over the same three fields, so two entries whose fields are all null compare
 * equal.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class EcuConfigPackageRequestEcus {

    /**
     * Serialized as "wakeupSteps", not under the field name, so renaming the field does not change
     * the JSON.
     */
    @SerializedName("wakeupSteps")
    private List<Integer> wakeupStepIds;

    @SerializedName("ecuId")
    private Long ecuId = null;

    /**
     * Read and written as "ssliRequestResponseData"; it stays null until setSsliRequestResponses
     * is called, and toString then prints "null".
     */
    @SerializedName("ssliRequestResponseData")
    private List<EcuConfigPackageRequestEcusSsli> ssliRequestResponses;

    public EcuConfigPackageRequestEcus() {
        //empty on purpose
    }

    public EcuConfigPackageRequestEcus(Long ecuId, List<Integer> wakeupStepIds) {
        this.wakeupStepIds = wakeupStepIds;
        this.ecuId = ecuId;
    }

    public List<Integer> getWakeupStepIds() {
        return wakeupStepIds;
    }

    public void setWakeupStepIds(List<Integer> wakeupStepIds) {
        this.wakeupStepIds = wakeupStepIds;
    }

    public Long getEcuId() {
        return ecuId;
    }

    public void setEcuId(Long ecuId) {
        this.ecuId = ecuId;
    }

    public List<EcuConfigPackageRequestEcusSsli> getSsliRequestResponses() {
        return ssliRequestResponses;
    }

    public void setSsliRequestResponses(List<EcuConfigPackageRequestEcusSsli> ssliRequestResponses) {
        this.ssliRequestResponses = ssliRequestResponses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EcuConfigPackageRequestEcus that = (EcuConfigPackageRequestEcus) o;
        return Objects.equals(wakeupStepIds, that.wakeupStepIds) && Objects
            .equals(ecuId, that.ecuId) && Objects
            .equals(ssliRequestResponses, that.ssliRequestResponses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(wakeupStepIds, ecuId, ssliRequestResponses);
    }

    @Override
    public String toString() {
        // The labels use the field names except the last one, which prints the JSON key
        // "ssliRequestResponseData" instead of the field name.
        final StringBuilder sb = new StringBuilder("EcuConfigPackageRequestEcus{");
        sb.append("wakeupStepIds=").append(wakeupStepIds);
        sb.append(", ecuId=").append(ecuId);
        sb.append(", ssliRequestResponseData=").append(ssliRequestResponses);
        sb.append('}');
        return sb.toString();
    }
}
