/*
 * Selects which service discovery URL ApiClientFactory uses; CUSTOM takes a caller-supplied URL
 * instead.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

/**
 * Enum containing services types. Used for apiClient building and service url retrieval
 */
public enum ServiceType {
    DEVICE_AUTH,
    MASTER_DATA,
    DCS,
    BINDING,
    REPORTS,
    DATA_ROUTER,
    GEOLOCATION_RESOLVER,
    CUSTOM
}
