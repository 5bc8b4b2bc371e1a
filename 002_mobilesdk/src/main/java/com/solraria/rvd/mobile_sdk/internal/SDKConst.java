package com.solraria.rvd.mobile_sdk.internal;

/**
 * SDK constants in one place
 */
@Deprecated
public class SDKConst {

    /** Pref key for disabling/enabling external(= network) logging */
    public static final String PREF_KEY_LOGS_ENABLED = "pref_logs_enabled";

    /** Pref key for disabling/enabling device logs */
    public static final String PREF_KEY_DISABLE_DEVICE_LOGS = "pref_disable_device_logs";

    /** Pref key to force app to think that it is a debuggable build */
    public static final String PREF_KEY_FORCE_DEBUG_MODE = "pref_force_debug_mode";

    /** Pref key for disabling/enabling auto-cleaning logs */
    public static final String PREF_KEY_LOGS_RETENTION = "pref_logs_retention";

    /** Pref key for setting logs sending interval */
    public static final String PREF_KEY_LOGS_SEND_INTERVAL = "pref_LogsSendInterval";

    /** Pref key for storing state of fw update start */
    public static final String PREF_KEY_FW_UPDATE_STARTED = "pref_key_fw_update_started";

    /** DEV configuration : will force a new token on app start if true */
    public static final boolean DEV_FORCE_NEW_TOKEN_ON_START = true;
    /** DEV configuration : will log all net request headers */
    public static boolean DEV_NET_LOG_HEADERS = false;
    /** DEV configuration : will force only app update, instead of firmware+app*/
    public static final boolean DEV_FORCE_UPDATE_ONLY_APP = false;
    /** DEV configuration : will skip firmware check before starting the bind operation */
    public static boolean DEV_SKIP_FW_CHECK_BEFORE_BINDING = false;
    /** DEV configuration : will skip mobile battery check before starting the bind operation */
    public static boolean DEV_SKIP_MOBILE_BATTERY_CHECK_BEFORE_BINDING = false;
    /** DEV configuration : will use less timeouts and sleeping for binding procedure */
    public static boolean DEV_QUICKER_BINDING = false;
    /** DEV configuration : Allows to test repetitive "bus busy" commands handling */
    public static boolean DEV_TEST_BUSY_REPEAT_EXCEED = false;

    /** Dongle type. */
    public static final String DEVICE_TYPE_DONGLE = "Dongle";

    /** Credentials for AppServer API */
    public static final String WEBPORTAL_USER_NAME = "WEBPORTAL_USER_NAME_PLACEHOLDER";
    /**
     * Like the user name above, this is a placeholder value, not a real credential.
     */
    public static final String WEBPORTAL_USER_PASS = "WEBPORTAL_USER_PASS_PLACEHOLDER";

    /** HTTP constants */
    public static final int HTTP_TOO_MANY_REQUESTS = 429;
    /**
     * These are HTTP status codes: 429 means too many requests and 403 means forbidden.
     */
    public static final int HTTP_FORBIDDEN = 403;

    /**
     * Minimum mobile battery level for firmware update
     */
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_FWU = 50;
    /** For FWU, in case that phone is charging this is the threshold for the battery level
     * we have a lower threshold because the battery is being charged, it will not be discharged
     */
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_FWU_CHARGING = 20;

    /**
     * Minimum vehicle battery level for binding
     */
    public static final float MIN_VEHICLE_BATTERY_LEVEL_FOR_BINDING = 12.0f;

    /**
     * Minimum vehicle battery level during firmware update
     */
    public static final float MIN_VEHICLE_BATTERY_LEVEL_FOR_FW_U = 12.0f;
    /** Maximum vehicle battery level during firmware update
     */
    public static final float MAX_VEHICLE_BATTERY_LEVEL_FOR_FW_U = 13.0f;

    /**
     * Minimum mobile battery level for binding
     */
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING = 30;
    /**
     * For binding, in case that phone is charging this is the threshold for the battery level
     * we have a lower threshold because the battery is being charged, it will not be discharged
     */
    public static final int MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING_CHARGING = 15;

    /**
     * Generic ECU code, indicating security information not in use.
     */
    public static final byte ECU_TYPE_NONE = 0x00;

}
