/*
 * Lets a type expose a single integer code through getCode.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

public interface HasIntCode {

    int getCode();
}
