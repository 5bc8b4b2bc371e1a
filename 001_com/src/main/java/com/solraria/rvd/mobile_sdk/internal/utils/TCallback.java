/*
 * Single-method callback that receives one value of type T.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

public interface TCallback<T> {
	void run(T value);
}
