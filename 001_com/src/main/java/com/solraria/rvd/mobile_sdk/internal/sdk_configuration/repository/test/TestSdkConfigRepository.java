/*
 * In-memory SdkConfigurationRepository that answers every call from fields or fixed values and
 * never touches the network or disk. Each callback runs synchronously on the caller's thread, and
 * only onSuccess is ever invoked, so callers see a result before the method returns. Session
 * token, service discovery data and upload time are held per instance. The selected application is
 * held in a static field, so it is shared by every instance for the life of the class.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.test;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.AboutInfo;
import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestSdkConfigRepository implements SdkConfigurationRepository {
    /**
     * Starts at 0 until setLastLogsUploadTime is called. It is never compared or checked here.
     */
    private long lastLogsUploadTime = 0;

    @Override
    public void getLogConfig(@NonNull TApiCallback<LogConfigurationEntity> callBack) {
        // A new entity is built on each call, with the log level always set to TRACE.
        LogConfigurationEntity logConf = new LogConfigurationEntity();
        logConf.setLogLevel(LogLevel.TRACE);
        callBack.onSuccess(logConf);
    }

    @Override
    public long getLastLogsUploadTime() {
        return this.lastLogsUploadTime;
    }

    @Override
    public void setLastLogsUploadTime(long lastLogsUploadTime) {
        this.lastLogsUploadTime = lastLogsUploadTime;
    }

    private BackEndSessionTokenEntity sessionTokenEntity;

    @Override
    public void setSessionToken(@Nullable BackEndSessionTokenEntity sessionToken) {
        this.sessionTokenEntity = sessionToken;
    }

    @Override
    public BackEndSessionTokenEntity getSessionToken() {
        // Created lazily, so this getter never returns null. After setSessionToken(null), the next
        // call builds a new fixed token again.
        if (sessionTokenEntity == null) {
            sessionTokenEntity = new BackEndSessionTokenEntity("accesToken","refreshToken", 987L);
        }
        return sessionTokenEntity;
    }

    private static ApplicationEntity testApplicationEntity;
    static {
        testApplicationEntity = new ApplicationEntity();
        testApplicationEntity.setDescription("Simple (all RVD controlled) application");
        testApplicationEntity.setLicensePolicy("");
        testApplicationEntity.setUuid("41e293db-2840-4d3a-a865-c446da816c4a");
        testApplicationEntity.setTag("componentCode");
        testApplicationEntity.setParameters(new int [] {1,2,3,4,5,6});
    }

    private static ApplicationEntity testApplicationEntityBeControlled;
    static {
        testApplicationEntityBeControlled = new ApplicationEntity();
        testApplicationEntityBeControlled.setDescription("Parameter scheduling by Back-end");
        testApplicationEntityBeControlled.setLicensePolicy("");
        testApplicationEntityBeControlled.setUuid("41e293db-2840-4d3a-a865-c446da816c4a");
        testApplicationEntityBeControlled.setTag("whatever");
        testApplicationEntityBeControlled.setParameters(new int [] {2,3, 33, 1});
        testApplicationEntityBeControlled.setParameterScheduleInterval(1000L);
    }

    private ServiceDiscoveryEntity sdEntity;

    @Override
    public void saveServiceDiscoveryToCache(@Nullable ServiceDiscoveryEntity app, @NonNull TApiCallback<Void> cb) {
        this.sdEntity = app;
        cb.onSuccess(null);
    }

    @Override
    public void getServiceDiscoveryFromCache(@NonNull TApiCallback<ServiceDiscoveryEntity> cb) {
         // Returns null until saveServiceDiscoveryToCache has stored a value.
         cb.onSuccess(this.sdEntity);
    }


    @Override
    public String getSystemInfo() {
        // A fixed string of key:value pairs separated by semicolons. It does not read the running
        // device.
        return "system:Android;systemVersion:7.1.2;androidSdkLevel:25;deviceModel:LGE Nexus 5X";
    }



    @Override
    public void saveApplicationToCache(@Nullable ApplicationEntity app) {
        // This assigns the static field, so it also changes what getAvailableApplications and
        // getDeviceApplicationFromBE return for every instance. Passing null makes both of them
        // return null as well.
        testApplicationEntity = app;
    }

    @Override
    public ApplicationEntity getApplicationFromCache() {
        return testApplicationEntity;
    }

    @Override
    public void getAvailableApplications(@NonNull TApiCallback<List<ApplicationEntity>> apiCallback) {
        // A new list is built on each call from the current static fields. After
        // saveApplicationToCache(null), its first element is null.
        List<ApplicationEntity> list = new ArrayList<>(2);
        list.add(testApplicationEntity);
        list.add(testApplicationEntityBeControlled);
        apiCallback.onSuccess(list);
    }

    @Override
    public void saveSelectedApplication(ApplicationEntity application, String deviceSerial, @Nullable String bindingReference, TApiCallback<Void> apiCallback) {
        saveApplicationToCache(application);
        apiCallback.onSuccess(null);
    }

    @Override
    public void getDeviceApplicationFromBE(@NonNull TApiCallback<ApplicationEntity> callback) {
        callback.onSuccess(getApplicationFromCache());
    }

    @Override
    public void getAboutInfo(@NonNull TApiCallback<AboutInfo> callback) {
        AboutInfo aboutInfo = new AboutInfo();
        aboutInfo.setMobileOS("Snow Test Leopard");
        final VehicleInfo vehicleInfo = new VehicleInfo(
                "11111111111111111", "Pewgoat", "370", "2052","3,7 Twin Turbo",
                "123123123123123", "XDDDDDD", "Diesel") ;
        aboutInfo.setVehicleInfo(vehicleInfo);
        aboutInfo.setDeviceSerialNumber("123123123123123123123");
        // Set to the current time on each call, so two results differ in this field.
        aboutInfo.setLastStartOfBinding(new Date());
        aboutInfo.setCurrentVin("222222222222222222");
        aboutInfo.setSdkVersion("9.9.99");
        callback.onSuccess(aboutInfo);
    }

    @Override
    public void getCountryCodeFromBE(String bindingReference, Double latitude, Double longitude, @NonNull TApiCallback<String> callback) {
        // Returns the same code whatever the binding reference and coordinates are.
        callback.onSuccess("PL-XX");
    }


}
