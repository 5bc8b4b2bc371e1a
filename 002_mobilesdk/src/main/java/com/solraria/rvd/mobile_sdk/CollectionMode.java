package com.solraria.rvd.mobile_sdk;

/**
 * Chooses between the local scheduler and explicit CollectNow calls for data collection.
 */
public enum CollectionMode {
    /** Data is collected according to scheduling service running locally on the device. */
    LOCALLY_SCHEDULED,
    /** Data is collected when CollectNow method is called.  */
    APPLICATION_CONTROLLED
}
