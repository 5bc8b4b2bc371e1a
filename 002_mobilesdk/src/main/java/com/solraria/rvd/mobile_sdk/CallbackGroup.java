package com.solraria.rvd.mobile_sdk;

/**
 * Marker interface for {@link Callback} grouping.
 */
public interface CallbackGroup {
    /**
     * Identifier used to tell callback groups apart.
     */
    long getGroupId();
}
