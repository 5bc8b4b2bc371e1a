/*
 * Lists the kinds of binding warning and nests the two BindingWarning subclasses that carry them.
 * BindingLocationWarning always reports GEOLOCATION plus a BindingLocationWarningType detail, and
 * InvalidWarning always reports INVALID_WARNING and pairs an expected warning with a received one.
 * Each constructor passes its own type to the BindingWarning superclass, so callers can switch on
 * getBindingWarningType and then cast.
 */
package com.solraria.rvd.mobile_sdk;

/**
 * BindingWarningType used in {@link BindingProcessStatus.BindingWarning}.
 */
public enum BindingWarningType {
    GEOLOCATION,
    INVALID_WARNING;

    public static class BindingLocationWarning extends BindingProcessStatus.BindingWarning{

        BindingLocationWarningType type;

        public BindingLocationWarning(BindingLocationWarningType type) {
            // Fixed to GEOLOCATION, so the base type and this subclass can't disagree; type holds
            // the location detail and may be null.
            super(GEOLOCATION);
            this.type = type;
        }

        public BindingLocationWarningType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "BindingLocationWarning{" +
                    "bindingWarningType=" + bindingWarningType +
                    ", type=" + type +
                    '}';
        }
    }

    public enum BindingLocationWarningType {
        LOCATION_DENIED_BY_USER,
        LOCATION_SERVICES_TURNED_OFF,
        RESOLVING_COUNTRY_CODE_FAILED,
        LOCATION_IS_UNKNOWN,
        COUNTRY_NOT_FOUND
    }

    public static class InvalidWarning extends BindingProcessStatus.BindingWarning {

        BindingProcessStatus.BindingWarning expected;
        BindingProcessStatus.BindingWarning received;

        /**
         * Both warnings are stored as given; either may be null, which toString then prints as
         * null.
         */
        public InvalidWarning(BindingProcessStatus.BindingWarning expected, BindingProcessStatus.BindingWarning recieved) {
            super(INVALID_WARNING);
            this.expected = expected;
            this.received = recieved;
        }

        public BindingProcessStatus.BindingWarning getExpected() {
            return expected;
        }

        public BindingProcessStatus.BindingWarning getReceived() {
            return received;
        }

        @Override
        public String toString() {
            return "InvalidWarning{" +
                    "bindingWarningType=" + bindingWarningType +
                    ", expected=" + expected +
                    ", recieved=" + received +
                    '}';
        }
    }
}
