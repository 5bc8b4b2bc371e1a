package com.solraria.rvd.mobile_sdk;

import android.support.annotation.Nullable;

/**
 * Live reading info. It is a real value of the live reading PID at the given time.
 */
public class LiveReadingSample {
    /** Live reading PID */
    @Nullable
    public final LiveReadingId pid;
    /** Date/time in milliseconds when the live reading PID value was taken. */
    public final long time;
    /** Real value represented in string; e.g. "100" or "0A9C" */
    public final String value;
    /** Represents a unit of a live reading value */
    @Nullable
    public final LiveReadingUnit unit;
    /** Indicates if the value is displayed as text without a unit */
    public final boolean valueWithoutUnit;

    /**
     * pid and unit may be null, as annotated. When valueWithoutUnit is true, value is meant to be
     * shown as plain text.
     */
    public LiveReadingSample(LiveReadingId pid, long time, String value, LiveReadingUnit unit, boolean valueWithoutUnit) {
        this.pid = pid;
        this.time = time;
        this.value = value;
        this.unit = unit;
        this.valueWithoutUnit = valueWithoutUnit;
    }

    @Override
    public String toString() {
        // Printing pid and unit shows their short forms "PID:n" and "Unit:n", or "null".
        return "LiveReadingSample{" +
                "pid=" + pid +
                ", time=" + time +
                ", value='" + value + '\'' +
                ", unit=" + unit +
                ", valueWithoutUnit=" + valueWithoutUnit +
                '}';
    }
}
