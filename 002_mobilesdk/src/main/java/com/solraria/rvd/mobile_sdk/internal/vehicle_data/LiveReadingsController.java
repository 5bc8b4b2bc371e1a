/*
 * Interface for live readings: starting and stopping periodic readings per id, taking one sample,
 * reporting which readings are available, and lifecycle hooks for car stop, teardown and halting
 * scheduling.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.TApiCallback;

import java.util.Map;

public interface LiveReadingsController {
    /**
     * The annotation asks callers for a period of at least 175 ms.
     */
    void startLiveReading(@NonNull LiveReadingId readingId, @IntRange(from = 175) int timeSpanMs);

    void stopLiveReading(@NonNull LiveReadingId readingId);

    void stopAllLiveReadings();

    void sampleLiveReading(@NonNull LiveReadingId readingId, @NonNull TApiCallback<LiveReadingSample> apiCallback);

    void maybeStartSchedulingParametersFromSubscription();

    void getAvailableLiveReading(@NonNull TApiCallback<Map<LiveReadingId, Boolean>> callback);

    void onCarStopped();

    @SuppressWarnings("squid:S00100")
    void onDestroy();

    void stopScheduling();
}
