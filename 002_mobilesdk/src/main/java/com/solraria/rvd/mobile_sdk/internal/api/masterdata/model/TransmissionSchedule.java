/*
 * Carries one setting, the base_interval read from JSON. It is a BigDecimal, so a fractional
 * interval survives, and null means the key was absent or never set. Equality, hashing and the
 * text form all rest on that single value.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * TransmissionSchedule
 */
public class TransmissionSchedule {

    @SerializedName("base_interval")
    private BigDecimal baseInterval = null;

    /**
     * Interval in seconds between two transmissions of the collected vehicle data.
     *
     * @return baseInterval
     */
    @ApiModelProperty(value = "Interval in seconds between two transmissions of the collected vehicle data.")

    public BigDecimal getBaseInterval() {
        // Null when unset, so callers must check it before turning it into a number of seconds.
        return baseInterval;
    }

    public void setBaseInterval(BigDecimal baseInterval) {
        this.baseInterval = baseInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransmissionSchedule transmissionSchedule = (TransmissionSchedule) o;
        return Objects.equals(baseInterval, transmissionSchedule.baseInterval);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseInterval);
    }

    @Override
    public String toString() {
        // Prints the interval in BigDecimal's own text form, or null when unset.
        return "class TransmissionSchedule {\n    baseInterval: " + baseInterval + "\n}";
    }
}
