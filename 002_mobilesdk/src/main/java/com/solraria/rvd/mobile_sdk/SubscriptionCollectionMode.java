/*
 * Two collection modes a Subscription can carry, possibly null there.
 */
package com.solraria.rvd.mobile_sdk;

public enum SubscriptionCollectionMode {
    MANAGED,
    DEVICE_CONTROLLED
}
