package com.solraria.rvd.mobile_sdk;

/**
 * Indicates that the SDK is responsible for reading data from the vehicle, or that the
 * customer application is responsible for reading the data.
 */
public enum CollectionMode {
    /**
     * MANAGED means the SDK reads vehicle data; DEVICE_CONTROLLED leaves reading to the customer
     * application.
     */
    MANAGED,
    DEVICE_CONTROLLED
}
