package com.solraria.rvd.mobile_sdk;

/** Type of warning binding process wan't able to recover from.
 * Currently geolocation is collected in binding process and also dongle firmware update may occur during binding.
 */
public enum BindingWarningType {
    GEOLOCATION,
    SSLI,
    /**
     * Binding process notified about warning different than actually expected.
     */
    INVALID_WARNING;

    /**
     * Always tagged INVALID_WARNING, keeping both the expected and the received warning for
     * comparison.
     */
    public static class InvalidWarning extends BindingStatus.BindingWarning {

        BindingStatus.BindingWarning expected;
        BindingStatus.BindingWarning received;

        /**
         * Either argument may be null; the constructor performs no checks.
         */
        public InvalidWarning(BindingStatus.BindingWarning expected, BindingStatus.BindingWarning recieved) {
            super(INVALID_WARNING);
            this.expected = expected;
            this.received = recieved;
        }

        public BindingStatus.BindingWarning getExpected() {
            return expected;
        }

        public BindingStatus.BindingWarning getReceived() {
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

    /** All relates geolocation problems which may occures during binding process. */
    public enum BindingLocationWarningType {
        /** Location can't be retrieved because permission was denied by user */
        LOCATION_DENIED_BY_USER,
        /** Location can't be retrieved because location services are turned off in settings. */
        LOCATION_SERVICES_TURNED_OFF,
        /** SDK couldn't obtain country code based on current location. */
        RESOLVING_COUNTRY_CODE_FAILED,
        /** Location provider can't determine current location. */
        LOCATION_IS_UNKNOWN,
        /** Location is known, but mapping from vehicle dongle serial number is unknown and therefor warning is raised. */
        COUNTRY_NOT_FOUND
    }

    /**
     * Geolocation is used during binding process to determine current country code.
     * Without current country code map supported punch cards based on car model and configuration can be empty.
     * User has option to manually select countrycode from start, so these options are possible in case geolocation can't help.
     */
    public static class BindingLocationWarning extends BindingStatus.BindingWarning {
        /**
         * Subtype detail; the superclass type is fixed to GEOLOCATION by the constructor.
         */
        BindingLocationWarningType type;

        public BindingLocationWarning(BindingLocationWarningType type) {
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

    /**
     * SSLI failure reasons carried by BindingSsliWarning.
     */
    public enum BindingSsliWarningType {
        /** Couldn't download SSLI configuration packages. */
        CANNOT_DOWNLOAD_SSLI_CONFIGURATION_PACKAGES,
        /** Couldn't send SSLI configuration packages to dongle. */
        SENDING_SSLI_CONFIGURATION_PACKAGES_TO_DONGLE_FAILED,
        /** Couldn't store package for unknown reason. */
        GENERAL_SSLI_ERROR
    }

    /**
     * Always tagged SSLI; the specific reason is given by type.
     */
    public static class BindingSsliWarning extends BindingStatus.BindingWarning {
        BindingSsliWarningType type;

        public BindingSsliWarning(BindingSsliWarningType type) {
            super(SSLI);
            this.type = type;
        }

        public BindingSsliWarningType getType() {
            return type;
        }

        @Override
        public String toString() {
            return "BindingSsliWarning{" +
                    "bindingWarningType=" + bindingWarningType +
                    ", type=" + type +
                    '}';
        }
    }
}
