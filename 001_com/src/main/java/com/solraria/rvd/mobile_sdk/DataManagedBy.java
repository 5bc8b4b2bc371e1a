package com.solraria.rvd.mobile_sdk;

/**
 * Indicates that the SDK has to forward the data to a customer VDC.
 */
public enum DataManagedBy {
    /**
     * CUSTOMER means the SDK forwards data to a customer VDC.
     */
    RVD,
    CUSTOMER
}
