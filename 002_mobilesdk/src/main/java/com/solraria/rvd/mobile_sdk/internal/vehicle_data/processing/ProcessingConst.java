/*
 * Marks live reading task ids by a shared prefix; a null id never matches.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing;

public class ProcessingConst {

    static final String TASK_PREFIX = "LiveReadingTask";

    static boolean isLiveReadingTask(String id) {
        return id != null && id.startsWith(TASK_PREFIX);
    }

}
