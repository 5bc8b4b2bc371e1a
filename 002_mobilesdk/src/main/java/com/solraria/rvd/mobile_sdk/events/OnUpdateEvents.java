package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

/**
 * These are the callbacks for UPDATE events.
 */
public interface OnUpdateEvents {

    /**
     * Updates check was started.
     */
    default void onUpdateCheckStarted() {
    }

    /**
     * Updates are available.
     *
     * @param firmwareCheckEntity Entity containing information about the update
     */
    default void onUpdateAvailable(final FirmwareCheck firmwareCheckEntity) {
    }

    /**
     * Updates are not available. Firmware is up-to-date.
     */
    default void onUpdateNotAvailable() {
    }

    /**
     * There was an error during update check.
     *
     * @param error Describing this error's contents
     */
    default void onUpdateError(final SDKException error) {
    }

    /**
     * Updates check was finished.
     */
    default void onUpdateCheckFinished() {
    }

    /**
     * Firmware download was started.
     */
    default void onUpdateDownloadStarted() {
    }

    /**
     * Firmware download progress was changed.
     *
     * @param progress Progress ranging from 0.0f to 1.0f
     */
    default void onUpdateDownloadProgressChanged(final float progress) {
    }

    /**
     * There was an error during the downloading process.
     *
     * @param error Describing this error's contents
     */
    default void onUpdateDownloadError(final SDKException error) {
    }

    /**
     * Verification finished.
     *
     * @param firmwareCheckResults An object with verification result and types if report is valid, otherwise null.
     */
    default void onUpdateVerificationResult(final FirmwareCheckResults firmwareCheckResults) {
    }
}
