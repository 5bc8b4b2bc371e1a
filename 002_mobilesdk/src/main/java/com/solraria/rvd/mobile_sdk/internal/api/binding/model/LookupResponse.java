/*
 * Models one step of the server-driven lookup exchange, in which the @type key decides which other
 * fields carry meaning. A reply of type Ecu fills ecuId, NextStep carries a subTree to run,
 * Question carries the question and its options, and Failure marks a failed step. Fields the given
 * type does not use stay null, so readers switch on getType before reading them. equals, hashCode
 * and toString cover every field and use Arrays for subTree.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.List;

/**
 * Response to one lookup step request: an ECU found, a subtree to run next, a question for the
 * user or a failure.
 */
@ApiModel(description = "Response to one lookup step request ")
public class LookupResponse {

    /**
     * The type of this lookup response.
     */
    public enum TypeEnum {
        @SerializedName("Ecu")
        ECU("Ecu"),

        @SerializedName("NextStep")
        NEXTSTEP("NextStep"),

        @SerializedName("Question")
        QUESTION("Question"),

        @SerializedName("Failure")
        FAILURE("Failure");

        /**
         * Holds the same text as the SerializedName, so toString returns the wire form; for
         * example, NEXTSTEP prints as NextStep.
         */
        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // String.valueOf never gets null here, because every constant passes a literal.
            return String.valueOf(value);
        }
    }

    /**
     * One answer the user can choose for a question.
     */
    public static class Option {
        @SerializedName("id")
        private String id = null;

        @SerializedName("text")
        private String text = null;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(java.lang.Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Option option = (Option) o;
            return Objects.equals(this.id, option.id) && Objects.equals(this.text, option.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, text);
        }

        @Override
        public String toString() {
            return "Option{id=" + id + ", text=" + text + '}';
        }
    }

    /**
     * The JSON key begins with @, which a Java field name cannot contain, so the name is set
     * explicitly.
     */
    @SerializedName("@type")
    private TypeEnum type = null;

    /**
     * Boxed, so an absent step id stays null rather than 0.
     */
    @SerializedName("stepId")
    private Integer stepId = null;

    /** ECU type found (type Ecu). */
    @SerializedName("ecuId")
    private Integer ecuId = null;

    /**
     * Nothing here ties wakeupStepIds, sslis or ssliResponseData to a particular type; they are
     * passed on as read.
     */
    @SerializedName("wakeupStepIds")
    private List<Integer> wakeupStepIds = null;

    @SerializedName("sslis")
    private List<String> sslis = null;

    @SerializedName("ssliResponseData")
    private String ssliResponseData = null;

    /** Base64-encoded lines of the tree to run next (type NextStep). */
    @SerializedName("subTree")
    private String[] subTree = null;

    /** The question for the user and its answers (type Question). */
    @SerializedName("question")
    private String question = null;

    @SerializedName("options")
    private List<Option> options = null;

    @ApiModelProperty(example = "null", required = true, value = "The type of this lookup response.")
    public TypeEnum getType() {
        return type;
    }

    /**
     * setType and setEcuId are the only setters, so a caller can build an Ecu reply by hand, while
     * Gson alone fills every other field.
     */
    public void setType(TypeEnum type) {
        this.type = type;
    }

    @ApiModelProperty(example = "null", value = "ID of the step this response belongs to.")
    public Integer getStepId() {
        return stepId;
    }

    @ApiModelProperty(example = "null", value = "ID of the ECU found.")
    public Integer getEcuId() {
        return ecuId;
    }

    public void setEcuId(Integer ecuId) {
        this.ecuId = ecuId;
    }

    public List<Integer> getWakeupStepIds() {
        return wakeupStepIds;
    }

    public List<String> getSslis() {
        return sslis;
    }

    public String getSsliResponseData() {
        return ssliResponseData;
    }

    /**
     * Returns the stored array itself, so writes through it change this response.
     */
    public String[] getSubTree() {
        return subTree;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Returns null when the reply has no options, so callers cannot assume an empty list.
     */
    public List<Option> getOptions() {
        return options;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LookupResponse that = (LookupResponse) o;
        // subTree goes through Arrays.equals because plain array equality compares identity, not
        // content.
        return Objects.equals(this.type, that.type) && Objects.equals(this.stepId, that.stepId) && Objects.equals(this.ecuId, that.ecuId)
            && Objects.equals(this.wakeupStepIds, that.wakeupStepIds) && Objects.equals(this.sslis, that.sslis)
            && Objects.equals(this.ssliResponseData, that.ssliResponseData) && Arrays.equals(this.subTree, that.subTree)
            && Objects.equals(this.question, that.question) && Objects.equals(this.options, that.options);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode keeps the hash consistent with the element-by-element array comparison
        // in equals.
        return Objects.hash(type, stepId, ecuId, wakeupStepIds, sslis, ssliResponseData, Arrays.hashCode(subTree), question, options);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class LookupResponse {\n");
        sb.append("    type: ").append(type).append("\n");
        sb.append("    stepId: ").append(stepId).append("\n");
        sb.append("    ecuId: ").append(ecuId).append("\n");
        sb.append("    wakeupStepIds: ").append(wakeupStepIds).append("\n");
        sb.append("    sslis: ").append(sslis).append("\n");
        sb.append("    ssliResponseData: ").append(ssliResponseData).append("\n");
        // Arrays.toString prints the subtree lines, whereas a plain append would print only the
        // array type and identity hash.
        sb.append("    subTree: ").append(Arrays.toString(subTree)).append("\n");
        sb.append("    question: ").append(question).append("\n");
        sb.append("    options: ").append(options).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
