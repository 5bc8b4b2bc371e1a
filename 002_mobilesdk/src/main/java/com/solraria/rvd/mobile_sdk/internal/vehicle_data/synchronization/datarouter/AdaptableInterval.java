/*
 * Holds a retry or poll interval that grows in steps and can be reset. The current interval is the
 * fixed base interval multiplied by a step factor of 1, 2, 4 or 6. increaseInterval moves to the
 * next factor, stopping at 6, and resetInterval returns the factor to 1.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

public class AdaptableInterval {

    enum IntervalMultiplier {
        NO_MULTIPLY(1),
        MULTIPLY_2_TIMES(2),
        MULTIPLY_4_TIMES(4),
        MULTIPLY_6_TIMES(6);

        private long value;

        IntervalMultiplier(long value) {
            this.value = value;
        }

        /**
         * Next larger multiplier; stays at the largest one once reached.
         */
        public IntervalMultiplier nextMultiplier() {
            switch (this) {
                case NO_MULTIPLY:
                    return MULTIPLY_2_TIMES;
                case MULTIPLY_2_TIMES:
                    return MULTIPLY_4_TIMES;
                case MULTIPLY_4_TIMES:
                    return MULTIPLY_6_TIMES;
                case MULTIPLY_6_TIMES:
                    return MULTIPLY_6_TIMES;
                default:
                    throw new RuntimeException("IntervalMultiplier class invalid implementation!");
            }
        }
    }

    private final long baseInterval;
    private IntervalMultiplier intervalMultiplier = IntervalMultiplier.NO_MULTIPLY;

    public AdaptableInterval(long baseInterval) {
        this.baseInterval = baseInterval;
    }

    /**
     * Advances the multiplier, then returns the new interval. With a base of 300, successive calls
     * return 600, 1200, 1800, 1800.
     */
    public long increaseInterval() {
        intervalMultiplier = intervalMultiplier.nextMultiplier();
        return getInterval();
    }

    /**
     * Drops back to the base interval, for example 300, and returns it.
     */
    public long resetInterval() {
        intervalMultiplier = IntervalMultiplier.NO_MULTIPLY;
        return getInterval();
    }

    public long getInterval() {
        // The product is not capped or overflow-checked, so a very large base multiplied by 6 can
        // wrap around the long range.
        return baseInterval * intervalMultiplier.value;
    }
}
