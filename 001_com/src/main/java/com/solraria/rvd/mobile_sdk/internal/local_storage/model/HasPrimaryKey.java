/*
 * Lets a model report its primary key field name and value.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage.model;

public interface HasPrimaryKey<T> {
    String getPKName();
    T getPKValue();
}
