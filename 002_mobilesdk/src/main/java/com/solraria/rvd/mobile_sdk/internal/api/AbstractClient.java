/*
 * Empty deprecated base type that only marks implementers as HasApiClient.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

@Deprecated
public abstract class AbstractClient implements HasApiClient {
}
