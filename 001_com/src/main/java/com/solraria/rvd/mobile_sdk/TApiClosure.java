/*
 * Produces a value of type T on demand through action, taking no input.
 */
package com.solraria.rvd.mobile_sdk;

public interface TApiClosure<T> {
    T action();
}
