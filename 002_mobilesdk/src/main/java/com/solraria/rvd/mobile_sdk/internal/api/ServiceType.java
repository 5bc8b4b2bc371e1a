/*
 * Backend services that ApiClientFactory can resolve a base URL for.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

public enum ServiceType {
    DEVICE_AUTH, MASTER_DATA, BINDING, REPORTS, DATA_ROUTER, GEOLOCATION_RESOLVER, CUSTOM
}
