/*
 * Immutable sampling request for one parameter. Callers set values on a Builder, whose setters
 * return this so they can be chained, then call createSubscriptionSamplingParameter to copy the
 * four values into a new instance. Because the constructor is private, code outside this class can
 * create an instance only through the Builder.
 */
package com.solraria.rvd.mobile_sdk;

/**
* Internal representation of a dongle parameter
*/
@SuppressWarnings("unused")
public class SamplingParameter {

    public final int parameter;
    public final long intervalInMillis;
    public final long offsetInMillis;
    public final boolean nonObdParameter;

    private SamplingParameter(int parameter, long intervalInMillis, long offsetInMillis, boolean nonObdParameter) {
        this.parameter = parameter;
        this.intervalInMillis = intervalInMillis;
        this.offsetInMillis = offsetInMillis;
        this.nonObdParameter = nonObdParameter;
    }

    public static class Builder {

        /**
         * Builder fields that are never set keep Java defaults: zero for parameter, interval and
         * offset, and false for nonObdParameter.
         */
        private int parameter;
        private long intervalInMillis;
        private long offsetInMillis;
        private boolean nonObdParameter;

        public Builder setParameter(int parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder setIntervalInMillis(long intervalInMillis) {
            this.intervalInMillis = intervalInMillis;
            return this;
        }

        public Builder setOffsetInMillis(long offsetInMillis) {
            this.offsetInMillis = offsetInMillis;
            return this;
        }

        public Builder setNonObdParameter(boolean nonObdParameter) {
            this.nonObdParameter = nonObdParameter;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one Builder can
         * produce several objects, with fields changed between calls.
         */
        public SamplingParameter createSubscriptionSamplingParameter() {
            return new SamplingParameter(parameter, intervalInMillis, offsetInMillis, nonObdParameter);
        }
    }

    @Override
    public String toString() {
        return "SamplingParameter{" +
                "parameter=" + parameter +
                ", interval=" + intervalInMillis +
                ", offset=" + offsetInMillis +
                ", nonObdParameter=" + nonObdParameter +
                '}';
    }
}
