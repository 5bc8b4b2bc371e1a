package com.solraria.rvd.mobile_sdk;

/**
 * Object that contains the status for the firmware's update process
 */
public class FirmwareUpdateStatus {


    /**
     * Phase of the firmware update process
     */
    public enum FirmwareUpdatePhase {
        /**
         * firmware is downloading
         */
        FIRMWARE_DOWNLOAD,
        /**
         * firmware is installing in the dongle
         */
        FIRMWARE_INSTALLATION
    }

    /**
     * progress of the current phase
     */
    public float progress;

    /**
     * whether the phase has started
     */
    public boolean isStarted;

    /**
     * phase name
     */
    public FirmwareUpdatePhase phase;

}
