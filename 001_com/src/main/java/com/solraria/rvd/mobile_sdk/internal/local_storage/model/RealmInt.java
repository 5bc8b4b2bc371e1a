/*
 * Realm-stored object holding a single int, with a value constructor and a toString that prints
 * the value.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage.model;

import io.realm.RealmObject;

public class RealmInt extends RealmObject {
    private int integer;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     */
    public RealmInt() {
    }

    public RealmInt(int integer) {
        this.integer = integer;
    }

    public int getInteger() {
        return integer;
    }

    public void setInteger(int integer) {
        this.integer = integer;
    }

    @Override
    public String toString() {
        return "RealmInt{" +
                "integer=" + integer +
                '}';
    }
}
