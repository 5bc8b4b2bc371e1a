package com.solraria.rvd.mobile_sdk.events;

/**
 * These are the callbacks for LOG events.
 */
public interface OnLogsEvents {

    /**
     * Called with log messages.
     *
     * @param log Message describing log contexts.
     */
    default void onLog(String log) {
    }
}
