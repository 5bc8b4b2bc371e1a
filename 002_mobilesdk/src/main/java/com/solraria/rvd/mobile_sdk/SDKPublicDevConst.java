package com.solraria.rvd.mobile_sdk;

/**
 * This Class provides public development constants
 * that changes internal development behaviors.
 * Use only if you know what you are setting here.
 *
 * All constant fields must be static in order to be changed externaly.
 */
@Deprecated
public class SDKPublicDevConst {

    /**
     * Force the use of the device stub mode
     *
     */
    @Deprecated
    public static boolean DEV_USE_DEVICE_STUB_MODE = false;

    /**
     * Force the firmware update check to report an available update
     *
     */
    public static boolean DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE = false;

}
