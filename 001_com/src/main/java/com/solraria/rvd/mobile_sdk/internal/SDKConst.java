package com.solraria.rvd.mobile_sdk.internal;

/**
 * Preference keys, debug switches and threshold values shared across the SDK.
 */
public class SDKConst {

    public static final String PREF_KEY_LOGS_ENABLED = "pref_logs_enabled";
    public static final String PREF_KEY_DISABLE_DEVICE_LOGS = "pref_disable_device_logs";
    public static final String PREF_KEY_FORCE_DEBUG_MODE = "pref_force_debug_mode";
    public static final String PREF_KEY_LOGS_RETENTION = "pref_logs_retention";
    public static final String PREF_KEY_LOGS_SEND_INTERVAL = "pref_LogsSendInterval";
    public static final String PREF_KEY_FW_UPDATE_STARTED = "pref_key_fw_update_started";

    /**
     * The DEV_ flags that are not final can be changed while the program runs, for example by
     * tests.
     */
    public static boolean DEV_TEST_BUSY_REPEAT_EXCEED = false; // Debug parameter: Allows to test repetitive "bus busy" commands handling
    /**
     * True here, so a new token is fetched on every startup.
     */
    public static final boolean DEV_FORCE_NEW_TOKEN_ON_START = true; // Debug parameter: True will make sdk to fetch new token on startup
    public static boolean DEV_NET_LOG_HEADERS = false; // Debug parameter: Whether to log (in logs) all http requests headers
    public static final boolean DEV_FORCE_TRACE_AND_DEBUG_AS_INFO = false; //debug param, true - log trace and debug events as INFO
    public static final boolean DEV_FORCE_UPDATE_ONLY_APP = false;  // Debug parameter: Set true to fetch only app fw info, even if dongle update is available on server
    public static boolean DEV_SKIP_FW_CHECK_BEFORE_BINDING = false; // Debug parameter: Set true to skip check for updates before binding
    public static boolean DEV_SKIP_MOBILE_BATTERY_CHECK_BEFORE_BINDING = false; // Debug parameter: Device battery level check will not block binding if true
    public static boolean DEV_QUICKER_BINDING = false;

    public static final String DEVICE_TYPE_DONGLE =  "Dongle";



    public static final String WEBPORTAL_USER_NAME = "0000.000000000000000000000000000";
    public static final String WEBPORTAL_USER_PASS = "<WEBPORTAL_PASSWORD>";
    /**
     * HTTP status values compared with server responses.
     */
    public static final int HTTP_TOO_MANY_REQUESTS = 429;
    public static final int HTTP_FORBIDDEN = 403;


    /**
     * Each check uses the lower charging threshold when the device is charging; for example, 25%
     * battery allows binding while charging (at least 15) but not otherwise (at least 30).
     */
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_FWU = 50; // 50% battery needed to start Firmware transfer if device not charging
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_FWU_CHARGING = 20; // 20% battery needed to start Firmware transfer if device charging
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING = 30; // 30% battery needed to start binding if device not charging
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING_CHARGING = 15; // 15% battery needed to start binding if device charging
    /**
     * The vehicle voltage for firmware transfer is bounded by this minimum and the maximum below.
     */
    public static final float MIN_VEHICLE_BATTERY_LEVEL_FOR_FW_U = 12f; // 12.0v needed to start Firmware transfer
    public static final float MAX_VEHICLE_BATTERY_LEVEL_FOR_FW_U = 13f; // 13.0v upper vehicle battery level for Firmware transfer
    public static final float MIN_VEHICLE_BATTERY_LEVEL_FOR_BINDING = 12f; // 12.0v needed to start binding

    public static final byte ECU_TYPE_NONE = 0x00;
}
