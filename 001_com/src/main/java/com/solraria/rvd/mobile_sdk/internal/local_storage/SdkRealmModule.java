/*
 * Realm library module that includes every Realm model class in this library.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class SdkRealmModule {
}
