package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.errors.SDKException;

/**
 * These are the callbacks for FIRMWARE_INSTALLATION events.
 */
public interface OnFirmwareEvents {

    /**
     * Called when firmware installation was started.
     */
    default void onFirmwareInstallationStarted() {
    }

    /**
     * Called when firmware installation error occurred.
     *
     * @param error Describing error.
     */
    default void onFirmwareInstallationError(final SDKException error) {
    }

    /**
     * Called when firmware installation was finished.
     */
    default void onFirmwareInstallationFinished() {
    }

    /**
     * Called when firmware installation progress changed.
     *
     * @param progress Value ranging from 0.0f to 1.0f
     */
    default void onFirmwareInstallationProgressChanged(final float progress) {
    }
}
