/*
 * Declares the configuration data access the SDK relies on: log configuration, the session token,
 * cached service discovery and application data, and back-end lookups. Methods that take a
 * TApiCallback report their result asynchronously through it; the others return or store values
 * directly.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.AboutInfo;
import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.TApiCallback;

import java.util.List;

public interface SdkConfigurationRepository {
    /**
     * SDKConfigurator treats a null entity, or an entity with a null level, delivered to onSuccess
     * as an error.
     */
    void getLogConfig(@NonNull TApiCallback<LogConfigurationEntity> callback);

    /**
     * The value is in milliseconds, as the setter's parameter name timeInMillis indicates.
     */
    long getLastLogsUploadTime();

    void setLastLogsUploadTime(long timeInMillis);

    void setSessionToken(@Nullable BackEndSessionTokenEntity backEndSessionTokenEntity);

    BackEndSessionTokenEntity getSessionToken();

    void saveServiceDiscoveryToCache(@Nullable ServiceDiscoveryEntity entity, @NonNull TApiCallback<Void> callback);
    void getServiceDiscoveryFromCache(@NonNull TApiCallback<ServiceDiscoveryEntity> callback);

    String getSystemInfo();

    void saveApplicationToCache(@Nullable ApplicationEntity application);
    ApplicationEntity getApplicationFromCache();

    void getAvailableApplications(@NonNull TApiCallback<List<ApplicationEntity>> callback);

    void saveSelectedApplication(ApplicationEntity selectedApplication, String password, @Nullable String appTokenServiceUrl, TApiCallback<Void> callback);

    void getDeviceApplicationFromBE(@NonNull TApiCallback<ApplicationEntity> callback);

    void getAboutInfo(@NonNull TApiCallback<AboutInfo> callback);

    void getCountryCodeFromBE(String countryCode, Double latitude, Double longitude, @NonNull TApiCallback<String> callback);
}
