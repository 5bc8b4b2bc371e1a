/*
 * Mutable firmware update status: whether started, current phase (download or installation), and
 * float progress.
 */
package com.solraria.rvd.mobile_sdk;

public class FirmwareUpdateProcessStatus {
    public boolean isStarted;
    public FirmwareUpdatePhase phase;
    public float progress;

    public enum FirmwareUpdatePhase {
        FIRMWARE_DOWNLOAD,
        FIRMWARE_INSTALLATION;
    }
}
