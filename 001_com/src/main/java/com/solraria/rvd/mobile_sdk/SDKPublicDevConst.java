package com.solraria.rvd.mobile_sdk;

/**
 * These flags are mutable statics read process-wide, so set them before the SDK starts using them.
 */
public class SDKPublicDevConst {
    /**
     * If true, then stub mode is used instead of real device communication
     *
     * @deprecated
     */
    @Deprecated
    public static boolean DEV_USE_DEVICE_STUB_MODE = false;

    /**
     * If true, force 'available' result when checking for a firmware update.
     */
    public static boolean DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE = false;

}
