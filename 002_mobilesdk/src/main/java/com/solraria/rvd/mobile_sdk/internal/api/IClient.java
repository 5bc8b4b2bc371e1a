/*
 * Marker interface for clients; it adds nothing beyond HasApiClient.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

public interface IClient extends HasApiClient {
}
