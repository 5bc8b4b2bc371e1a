/*
 * Describes one scheduled parameter as mapped from JSON by Gson: its ID, its own interval and
 * offset in tenths of a second, and a flag for non-OBD parameters. Fluent methods return this for
 * chaining, and the getters and setters pass values through with no range or null checks.
 * Instances are compared and hashed over all four fields through java.util.Objects, and
 * ParameterSchedule's list equality relies on that comparison.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * SamplingParameter
 */
public class SamplingParameter {

    @SerializedName("parameter")
    private String parameter = null;

    /**
     * Kept separately from ParameterSchedule's interval, so each parameter can be sampled at its
     * own rate within one schedule.
     */
    @SerializedName("interval")
    private BigDecimal interval = null;

    @SerializedName("offset")
    private BigDecimal offset = null;

    /**
     * This is a Boolean wrapper rather than a boolean, so JSON without non_obd_parameter leaves it
     * null, a third state distinct from false. Unboxing it into a boolean while it is null throws
     * NullPointerException.
     */
    @SerializedName("non_obd_parameter")
    private Boolean nonObdParameter = null;

    public SamplingParameter parameter(String parameter) {
        this.parameter = parameter;
        return this;
    }

    /**
     * Parameter ID
     *
     * @return parameter
     */
    @ApiModelProperty(value = "Parameter ID")

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public SamplingParameter interval(BigDecimal interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Interval for scheduling in 10th of seconds. 10 is the equivalent of 1/s.
     *
     * @return interval
     */
    @ApiModelProperty(value = "Interval for scheduling in 10th of seconds. 10 is the equivalent of 1/s.")

    public BigDecimal getInterval() {
        // An interval of 50 means 5 seconds. A BigDecimal also allows fractions such as 2.5, which
        // would be a quarter of a second.
        return interval;
    }

    public void setInterval(BigDecimal interval) {
        this.interval = interval;
    }

    public SamplingParameter offset(BigDecimal offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Offset in 10th of seconds. 1 is equivalent of 100ms.
     *
     * @return offset
     */
    @ApiModelProperty(value = "Offset in 10th of seconds. 1 is equivalent of 100ms.")

    public BigDecimal getOffset() {
        // A stored offset of 3 equals 300 ms, and 25 equals 2.5 seconds. Zero is accepted and
        // means no offset.
        return offset;
    }

    public void setOffset(BigDecimal offset) {
        this.offset = offset;
    }

    public SamplingParameter nonObdParameter(Boolean nonObdParameter) {
        this.nonObdParameter = nonObdParameter;
        return this;
    }

    /**
     * Non-OBD parameters are sampled first on journey start
     *
     * @return nonObdParameter
     */
    @ApiModelProperty(value = "Non-OBD parameters are sampled first on journey start")

    public Boolean getNonObdParameter() {
        return nonObdParameter;
    }

    public void setNonObdParameter(Boolean nonObdParameter) {
        this.nonObdParameter = nonObdParameter;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        SamplingParameter samplingParameter = (SamplingParameter) o;
        // Stops at the first field that differs. BigDecimal comparison is scale-sensitive, so an
        // offset of 1 and one of 1.0 make the parameters unequal.
        return Objects.equals(parameter, samplingParameter.parameter) && Objects.equals(interval, samplingParameter.interval) && Objects.equals(offset, samplingParameter.offset) && Objects.equals(nonObdParameter, samplingParameter.nonObdParameter);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal parameters fall into the same
        // bucket of a HashSet or HashMap.
        return Objects.hash(parameter, interval, offset, nonObdParameter);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SamplingParameter {\n");

        sb.append("    parameter: ").append(toIndentedString(parameter)).append("\n");
        sb.append("    interval: ").append(toIndentedString(interval)).append("\n");
        sb.append("    offset: ").append(toIndentedString(offset)).append("\n");
        sb.append("    nonObdParameter: ").append(toIndentedString(nonObdParameter)).append("\n");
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
        // Nested multi-line values are indented by four spaces after each line break. A null field
        // prints as the text null.
        return o.toString().replace("\n", "\n    ");
    }

}
