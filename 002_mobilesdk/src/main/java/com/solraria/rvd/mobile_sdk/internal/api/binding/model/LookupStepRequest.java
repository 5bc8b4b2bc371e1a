/*
 * Single lookup step request sent to the server: a type tag, the current step id, wakeup step ids,
 * SSLI names, raw response data and a selected answer, each mapped by Gson to a JSON key. The two
 * lists start empty, so their add methods can be chained on a new object. The fluent setters
 * return this, and both they and the plain setters store the given reference without copying it.
 * The class sets up no link between the type and which of responseData, ssliResponseData and
 * selectedAnswer are filled; the caller decides that.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Base type for lookup step requests
 */
@ApiModel(description = "Base type for lookup step requests ")
public class LookupStepRequest {

    /**
     * The type of this lookup request.
     */
    public enum TypeEnum {
        @SerializedName("CommandStep")
        COMMANDSTEP("CommandStep"),

        @SerializedName("UserInputStepQuestion")
        USERINPUTSTEPQUESTION("UserInputStepQuestion"),

        @SerializedName("UserInputStepAnswer")
        USERINPUTSTEPANSWER("UserInputStepAnswer");

        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        /**
         * Returns the JSON text, so USERINPUTSTEPANSWER prints as "UserInputStepAnswer" in the
         * request's toString.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    @SerializedName("@type")
    private TypeEnum type = null;

    @SerializedName("stepId")
    private Integer stepId = null;

    @SerializedName("wakeupStepIds")
    private List<Integer> wakeupStepIds = new ArrayList<>();

    @SerializedName("sslis")
    private List<String> sslis = new ArrayList<>();

    @SerializedName("ssliResponseData")
    private String ssliResponseData;

    /**
     * These string fields start null, and Gson by default skips null fields when it writes JSON,
     * so an unset value leaves its key out of the request.
     */
    @SerializedName("responseData")
    private String responseData = null;

    /**
     * Stored as selectedAnswer but carried in JSON as "selectedOption".
     */
    @SerializedName("selectedOption")
    private String selectedAnswer = null;

    public LookupStepRequest type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * The type of this lookup request.
     * @return type
     */
    @ApiModelProperty(example = "null", required = true, value = "The type of this lookup request.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public LookupStepRequest stepId(Integer stepId) {
        this.stepId = stepId;
        return this;
    }

    /**
     * ID of the current step for which to perfrom the lookup.
     * @return stepId
     */
    @ApiModelProperty(example = "null", value = "ID of the current step for which to perfrom the lookup.")
    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    /**
     * Named wakeupSteps rather than wakeupStepIds. It replaces the list reference, so a later
     * addWakeupStepsItem appends to the list passed in here and throws NullPointerException if
     * that list was null.
     */
    public LookupStepRequest wakeupSteps(List<Integer> wakeupSteps) {
        this.wakeupStepIds = wakeupSteps;
        return this;
    }

    public LookupStepRequest addWakeupStepsItem(Integer wakeupStepsItem) {
        this.wakeupStepIds.add(wakeupStepsItem);
        return this;
    }

    /**
     * IDs of the last successful wakeup steps in the order of their execution.
     * @return wakeupStepIds
     */
    @ApiModelProperty(example = "null", value = "IDs of the last successful wakeup steps in the order of their execution.")
    public List<Integer> getWakeupStepIds() {
        return wakeupStepIds;
    }

    public void setWakeupStepIds(List<Integer> wakeupStepIds) {
        this.wakeupStepIds = wakeupStepIds;
    }

    public LookupStepRequest sslis(List<String> sslis) {
        this.sslis = sslis;
        return this;
    }

    /**
     * Follows the same rule as addWakeupStepsItem and appends to whatever list sslis references at
     * the time.
     */
    public LookupStepRequest addSslisItem(String sslisItem) {
        this.sslis.add(sslisItem);
        return this;
    }

    /**
     * Service support live items.
     * @return sslis
     */
    @ApiModelProperty(example = "null", value = "Service support live items.")
    public List<String> getSslis() {
        return sslis;
    }

    public void setSslis(List<String> sslis) {
        this.sslis = sslis;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public String getSsliResponseData() {
        return ssliResponseData;
    }

    public void setSsliResponseData(String ssliResponseData) {
        this.ssliResponseData = ssliResponseData;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LookupStepRequest lookupStepRequest = (LookupStepRequest) o;
        // Compares all seven fields, including ssliResponseData, which hashCode leaves out.
        return Objects.equals(this.type, lookupStepRequest.type) && Objects
            .equals(this.stepId, lookupStepRequest.stepId) && Objects
            .equals(this.wakeupStepIds, lookupStepRequest.wakeupStepIds) && Objects
            .equals(this.selectedAnswer, lookupStepRequest.selectedAnswer) && Objects
            .equals(this.responseData, lookupStepRequest.responseData) && Objects
            .equals(this.sslis, lookupStepRequest.sslis) && Objects
            .equals(this.ssliResponseData, lookupStepRequest.ssliResponseData);
    }

    @Override
    public int hashCode() {
        // Hashes six of the seven fields that equals checks. Objects that are equal still hash
        // alike, and two requests that differ only in ssliResponseData get the same hash.
        return Objects.hash(type, stepId, wakeupStepIds, sslis, responseData, selectedAnswer);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class LookupStepRequest {\n");

        // The type prints through TypeEnum.toString, so it shows the JSON text, and a null type
        // prints as "null".
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    stepId: ").append(toIndentedString(stepId)).append("\n");
        sb.append("    wakeupStepIds: ").append(toIndentedString(wakeupStepIds)).append("\n");
        sb.append("    sslis: ").append(toIndentedString(sslis)).append("\n");
        sb.append("    responseData: ").append(toIndentedString(responseData)).append("\n");
        sb.append("    selectedAnswer: ").append(toIndentedString(selectedAnswer)).append("\n");
        sb.append("    ssliResponseData: ").append(toIndentedString(ssliResponseData)).append("\n");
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
