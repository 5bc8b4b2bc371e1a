/*
 * A schedulable Runnable bound to one DongleRequest, with an id, an adjustable interval and an
 * enabled or disabled state.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;

public interface ScheduleTask extends Runnable {
    @Override
    void run();

    void setInterval(int delayMs);

    long getInterval();

    boolean isEnabled();

    void maybeNow();

    void disable();

    boolean isDisabled();

    String getId();

    DongleRequest getRequest();
}
