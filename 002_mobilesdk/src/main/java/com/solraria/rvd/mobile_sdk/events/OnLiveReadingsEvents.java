package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * These are the callbacks for LIVE_READINGS events.
 */
public interface OnLiveReadingsEvents {

    /**
     * Called when live readings are available to start.
     */
    default void onLiveReadingsIsAvailableToStart() {
    }

    /**
     * Called when starting live readings was successful.
     */
    default void onLiveReadingsStarted() {
    }

    /**
     * Called when live readings have been stopped.
     */
    default void onLiveReadingsStopped() {
    }

    /**
     * Called when next live reading received.
     *
     * @param sample Sample to the live reading.
     */
    default void onLiveReadingsReceived(final LiveReadingSample sample) {
    }

    /**
     * Called when live readings error occurred.
     *
     * @param error Detailed description of the error.
     */
    default void onLiveReadingsError(final SDKException error) {
    }

    /**
     * Called when the available live readings have been received.
     *
     * @param liveReadings Available Live Readings.
     */
    default void onAvailableLiveReadingsReceived(final Map<LiveReadingId, Boolean> liveReadings) {
    }

    /**
     * Called when readings frequency guaranteed by the specific car is exceeded.
     *
     * @param pid Optionally affected reading's pid.
     */
    default void onLiveReadingsFrequencyTooHigh(@Nullable final LiveReadingId pid) {
    }
}
