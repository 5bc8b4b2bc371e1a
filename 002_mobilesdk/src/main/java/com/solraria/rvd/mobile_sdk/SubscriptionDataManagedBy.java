/*
 * Two values naming who manages a Subscription's data, possibly null.
 */
package com.solraria.rvd.mobile_sdk;

public enum SubscriptionDataManagedBy {
    RVD,
    CUSTOMER
}
