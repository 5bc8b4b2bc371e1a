/*
 * Carries the outcome of an automatic self-test as two optional parts, one with failure data and
 * one with success data, each serialized by Gson under its own key. The fluent setters return this
 * so calls can be chained. equals and hashCode both use the two parts, and toString nests the text
 * of each part, indented by four spaces.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * Automatic service validation result
 */

public class AutomaticValidationResultData{
    @SerializedName("selfTestFailedResultData")
    private SelfTestFailedResultData selfTestFailedResultData = null;

    @SerializedName("selfTestSuccessfullResultData")
    private SelfTestSuccessfullResultData selfTestSuccessfullResultData = null;

    /**
     * Returns this for chaining, for example new
     * AutomaticValidationResultData().selfTestFailedResultData(f).selfTestSuccessfullResultData(s).
     */
    public AutomaticValidationResultData selfTestFailedResultData(SelfTestFailedResultData selfTestFailedResultData) {
        this.selfTestFailedResultData = selfTestFailedResultData;
        return this;
    }

   /**
    * Self-test result data in case of failed automatic self-test.  
    *
    * @return selfTestFailedResultData
   **/
    @ApiModelProperty(example = "null", value = "")
    public SelfTestFailedResultData getSelfTestFailedResultData() {
        return selfTestFailedResultData;
    }

    public void setSelfTestFailedResultData(SelfTestFailedResultData selfTestFailedResultData) {
        this.selfTestFailedResultData = selfTestFailedResultData;
    }

    public AutomaticValidationResultData selfTestSuccessfullResultData(SelfTestSuccessfullResultData selfTestSuccessfullResultData) {
        this.selfTestSuccessfullResultData = selfTestSuccessfullResultData;
        return this;
    }

   /**
    * Get selfTestSuccessfullResultData
    *
    * @return selfTestSuccessfullResultData
   **/
    @ApiModelProperty(example = "null", value = "")
    public SelfTestSuccessfullResultData getSelfTestSuccessfullResultData() {
        return selfTestSuccessfullResultData;
    }

    public void setSelfTestSuccessfullResultData(SelfTestSuccessfullResultData selfTestSuccessfullResultData) {
        this.selfTestSuccessfullResultData = selfTestSuccessfullResultData;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AutomaticValidationResultData automaticValidationResultData = (AutomaticValidationResultData) o;
        return Objects.equals(this.selfTestFailedResultData, automaticValidationResultData.selfTestFailedResultData) &&
                Objects.equals(this.selfTestSuccessfullResultData, automaticValidationResultData.selfTestSuccessfullResultData);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(selfTestFailedResultData, selfTestSuccessfullResultData);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AutomaticValidationResultData {\n");
        
        // A null part prints as the literal null through toIndentedString.
        sb.append("    selfTestFailedResultData: ").append(toIndentedString(selfTestFailedResultData)).append("\n");
        sb.append("    selfTestSuccessfullResultData: ").append(toIndentedString(selfTestSuccessfullResultData)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null becomes the text null. Otherwise each newline in the object's text gains four
        // spaces, so "a\nb" becomes "a\n    b" and nested models line up under their field name.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
