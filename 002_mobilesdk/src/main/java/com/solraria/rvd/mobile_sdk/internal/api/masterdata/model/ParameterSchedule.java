/*
 * Describes a sampling schedule: an overall interval plus a list of SamplingParameter entries,
 * mapped from JSON by Gson. The list can be replaced whole through samplingParameters or
 * setSamplingParameters, or grown one entry at a time through addSamplingParametersItem, which
 * creates it on first use. equals and hashCode use java.util.Objects, so null fields compare and
 * hash without error.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ParameterSchedule
 */
public class ParameterSchedule {

    @SerializedName("interval")
    private BigDecimal interval = null;

    @SerializedName("sampling_parameters")
    private List<SamplingParameter> samplingParameters = null;

    public ParameterSchedule interval(BigDecimal interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Interval in 10th of seconds. 10 is the equivalent of 1 second.
     *
     * @return interval
     */
    @ApiModelProperty(value = "Interval in 10th of seconds. 10 is the equivalent of 1 second.")

    public BigDecimal getInterval() {
        // A value of 25 means 2.5 seconds and 5 means half a second. No range check is made, so
        // zero or negative values are stored as given.
        return interval;
    }

    public void setInterval(BigDecimal interval) {
        this.interval = interval;
    }

    public ParameterSchedule samplingParameters(List<SamplingParameter> samplingParameters) {
        // The list is stored by reference, not copied. Later changes to the caller's list show up
        // here, and addSamplingParametersItem adds into that same list.
        this.samplingParameters = samplingParameters;
        return this;
    }

    public ParameterSchedule addSamplingParametersItem(SamplingParameter samplingParametersItem) {
        // A null list is replaced by a new ArrayList before the add. A list supplied earlier is
        // added to in place, so it must support add, or an UnsupportedOperationException is
        // thrown.
        if (this.samplingParameters == null) {
            this.samplingParameters = new ArrayList<SamplingParameter>();
        }
        this.samplingParameters.add(samplingParametersItem);
        return this;
    }

    /**
     * List of parameters that are scheduled.
     *
     * @return samplingParameters
     */
    @ApiModelProperty(value = "List of parameters that are scheduled.")

    public List<SamplingParameter> getSamplingParameters() {
        return samplingParameters;
    }

    public void setSamplingParameters(List<SamplingParameter> samplingParameters) {
        this.samplingParameters = samplingParameters;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ParameterSchedule parameterSchedule = (ParameterSchedule) o;
        // BigDecimal.equals also compares scale, so an interval of 10 and one of 10.0 make two
        // schedules unequal. The lists are compared element by element, in order.
        return Objects.equals(interval, parameterSchedule.interval) && Objects.equals(samplingParameters, parameterSchedule.samplingParameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(interval, samplingParameters);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ParameterSchedule {\n");

        sb.append("    interval: ").append(toIndentedString(interval)).append("\n");
        sb.append("    samplingParameters: ").append(toIndentedString(samplingParameters)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // A list's toString embeds each SamplingParameter's multi-line text, so this step shifts
        // those nested lines four spaces further right.
        return o.toString().replace("\n", "\n    ");
    }

}
