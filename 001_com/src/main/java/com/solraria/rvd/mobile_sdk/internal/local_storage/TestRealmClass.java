/*
 * Minimal test-only Realm model holding a string, an int and a boolean, with a toString that
 * prints all three.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RestrictTo(RestrictTo.Scope.TESTS)
@VisibleForTesting
@RealmClass
public class TestRealmClass implements RealmModel {

    public String value1;

    public int value2;

    public boolean value3;

    public TestRealmClass() {
    }

    @Override
    public String toString() {
        // The printed label is ExampleClass rather than this class's own name.
        return "ExampleClass{" +
                "value1='" + value1 + '\'' +
                ", value2=" + value2 +
                ", value3=" + value3 +
                '}';
    }

}
