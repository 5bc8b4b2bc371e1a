package com.solraria.rvd.mobile_sdk;

import android.support.annotation.Nullable;

/**
 * Data class representing single live reading sample.
 */
public class LiveReadingSample {

    /**
     * Id (PID) of parameter.
     *
     */
    public final @Nullable DonglePID pid;
    /**
     * Sample date in milliseconds
     * @see java.util.Date#getTime()
     */
    public final long time;
    /**
     * Value of the reading (if parameter 'test') in string representation or test result.
     */
    public final String value;
    /**
     * Optional unit of reading (or null if not applicable).
     * For example, engine RPM (rotations per minute) parameter
     * should has unit revolutions/minute, etc ...
     */
    public final @Nullable DongleUnit unit;

    /**
     * if true just the numeric value will be transmitted and the unit not
     */
    public final boolean valueWithoutUnit;

    /**
     * Constructor
     *
     * @param pid   id (or system) of parameter
     * @param time  time of reading
     * @param value value of reading
     * @param unit  unit of reading (or null if not applicable)
     */
    public LiveReadingSample(DonglePID pid, long time, String value, DongleUnit unit, boolean valueWithoutUnit) {
        // No argument is checked here, so pid, value and unit are stored exactly as passed, nulls
        // included.
        this.pid = pid;
        this.time = time;
        this.value = value;
        this.unit = unit;
        this.valueWithoutUnit = valueWithoutUnit;
    }

    @Override
    public String toString() {
        // Only value is wrapped in single quotes, so an empty string shows as '' and stays
        // distinguishable from a null value.
        return "LiveReadingSample{" +
                "pid=" + pid +
                ", time=" + time +
                ", value='" + value + '\'' +
                ", unit=" + unit +
                ", valueWithoutUnit=" + valueWithoutUnit +
                '}';
    }
}
