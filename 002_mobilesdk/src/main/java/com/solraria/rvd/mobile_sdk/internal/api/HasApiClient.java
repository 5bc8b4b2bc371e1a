/*
 * Empty deprecated marker interface; it declares no members to implement.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

@Deprecated
public interface HasApiClient {
}
