/*
 * A Realm record that holds a log level as one byte. update writes an entity's level as its bit
 * value, and LogConfigurationDataMapper reads it back with LogLevel.parse.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;

import io.realm.RealmObject;

public class LogConfigurationLSModel extends RealmObject {
    private byte logLevel;

    public byte getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(byte logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "LogConfigurationLSModel{" +
                "logLevel=" + logLevel +
                '}';
    }

    public static void update(@NonNull LogConfigurationLSModel realmObj, @NonNull LogConfigurationEntity item) {
        // The entity's log level must be non-null, because its bit field is read directly.
        realmObj.setLogLevel(item.getLogLevel().bit);
    }
}
