/*
 * Contract for the store behind SDK configuration: log configuration, last logs-upload time,
 * backend session token, cached service discovery and selected application, available
 * applications, about information and a country code lookup. Lookups that take a TApiCallback
 * report their result through it; the others return or store values directly. SDKConfigurator uses
 * getLogConfig and applies whatever entity it gets.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.AboutInformation;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.network.BackEndSessionTokenEntity;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryEntity;

import java.util.List;

/**
 * Responsible for providing data needed for SDK configuration (log level, application in use etc.).
 */
public interface SdkConfigurationRepository {

    /**
     * SDKConfigurator accepts either a null entity or onError here and falls back to null levels
     * in both cases.
     */
    void getLogConfig(@NonNull TApiCallback<LogConfigurationEntity> callback);

    /*
        Returns date time in ms
     */
    long getLastLogsUploadTime();

    /**
     * Uses the same millisecond unit that getLastLogsUploadTime returns.
     */
    void setLastLogsUploadTime(long dateTimeMillis);

    void setSessionToken(@Nullable BackEndSessionTokenEntity sessionTokenEntity);

    BackEndSessionTokenEntity getSessionToken();

    void saveServiceDiscoveryToCache(@Nullable ServiceDiscoveryEntity data);

    ServiceDiscoveryEntity getServiceDiscoveryFromCache();

    String getSystemInfo();

    void saveApplicationToCache(@Nullable Subscription application);

    Subscription getApplicationFromCache();

    void getAvailableApplications(@NonNull TApiCallback<List<Subscription>> callback);

    /**
     * The logsUploadURL may be null; completion is reported through maybeVoid.
     */
    void saveSelectedApplication(Subscription applicationData, String collectionMethodsJson, @Nullable String logsUploadURL, TApiCallback<Void> maybeVoid);

    void getDeviceApplicationFromBE(@NonNull TApiCallback<Subscription> callback);

    void getAboutInfo(@NonNull TApiCallback<AboutInformation> callback);

    /**
     * Synchronous counterpart of the callback-based getAboutInfo above.
     */
    AboutInformation getAboutInfo();

    void getCountryCodeFromBE(String tenantId, Double latitude, Double longitude, @NonNull TApiCallback<String> callback);
}
