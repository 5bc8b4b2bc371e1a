/*
 * Keeps the SDK's configuration data by combining three sources. SharedPreferences holds the
 * session token, the last log-upload time and the selected application, stored as Gson JSON or a
 * long. The Realm-backed ThreadSafeLocalStorage holds one cached service discovery record. Backend
 * sessions supply the log level, the applications and the country code. Most asynchronous methods
 * first check preconditions through SDKExceptionUtils, then obtain a client through runOnClient,
 * call it, and forward the mapped result or error to the caller's callback. State is shared
 * through the SDKApi singleton (its context, storage and vehicle data repository), and saving an
 * application also updates that singleton's collection mode and posts events.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.AboutInfo;
import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.ISDKApi;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver.GeolocationResolverClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.ApplicationItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.GeolocationResolverClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.VehicleDataRepositoryFactory;

import io.realm.Realm;

import java.util.List;

public class DefaultSdkConfigRepository implements SdkConfigurationRepository {
    /**
     * Tag passed to every MobileLogger call in this class, so its log lines can be filtered
     * together.
     */
    private static final String TAG = "SCONF";
    /**
     * SharedPreferences key for the backend session token, stored as Gson JSON by setSessionToken
     * and parsed back by getSessionToken.
     */
    private static final String KEY_SESSION_TOKEN = "key_session_token";
    /**
     * SharedPreferences key for the last log-upload time, stored as a long that reads as 0 when it
     * was never set.
     */
    private static final String KEY_LAST_LOGS_UPLOAD_TIME = "key_last_logs_upload_time";
    /**
     * SharedPreferences key for the selected application's JSON, written by saveApplicationToCache
     * and read by getApplicationFromCache.
     */
    private static final String KEY_APPLICATION_ENTITY = "key_application_entity";

    /**
     * Context given at construction and used for the vehicle repository, the backend sessions and
     * the upload-time preference; the token and application preferences read SDKApi.INSTANCE's
     * context instead.
     */
    private Context mCtx;
    public DefaultSdkConfigRepository(Context ctx) {
        mCtx = ctx;
    }


    /**
     * Fallback level used whenever the backend gives no usable level or the network is
     * unavailable.
     */
    private static LogLevel getDefaultLevel() {
        return LogLevel.INFO;
    }


    /**
     * Wraps getFromBackend so the caller always gets an entity with a level, except on non-network
     * errors, which are passed on unchanged. Example: the backend's logLevel is empty,
     * getFromBackend calls onSuccess(null), and this method replies with an entity set to INFO.
     */
    @Override
    public void getLogConfig(@NonNull final TApiCallback<LogConfigurationEntity> callback) {
        MobileLogger.t(TAG, null, "getLogConfig", "REPO");
        getFromBackend(new TApiCallback<LogConfigurationEntity>() {
            @Override
            public void onSuccess(LogConfigurationEntity obj) {
                if (obj == null || obj.getLogLevel() == null) {
                    LogConfigurationEntity newEntity = new LogConfigurationEntity();
                    newEntity.setLogLevel(getDefaultLevel());
                    callback.onSuccess(newEntity);
                } else {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.i(TAG, null, "Error during getting log configuration from backend: " + th.getMessage(), "REPO");
                // Only failures that ErrorHelper classes as network issues become a default-level
                // success; every other error reaches callback.onError.
                if (ErrorHelper.isNetworkIssue(th)) {
                    MobileLogger.d(TAG, null, "No internet, returning default level", "REPO");
                    callback.onSuccess(new LogConfigurationEntity(getDefaultLevel()));
                }  else {
                    callback.onError(th);
                }
            }
        });
    }

    /**
     * NOTES: calls onSuccess with null when the backend has no usable log level
     */
    private void getFromBackend(@NonNull final TApiCallback<LogConfigurationEntity> callback) {
        // The paired device comes from the vehicle data repository, because its serial is the key
        // for the getDevice request below.
        final VehicleDataRepository vehicleRepo = VehicleDataRepositoryFactory.createDefault(mCtx);
        final DeviceInfo device = vehicleRepo.getSavedPairedDevice();
        // A missing device or an empty serial fails with NOT_PAIRED_WITH_DEVICE before any network
        // work starts.
        if (device == null || Utils.isNullOrEmpty(device.sn)) {
            callback.onError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE));
            return;
        }

        // areSatisfiedOrCallOnError reports the failing condition to the callback itself, so this
        // method only has to stop.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET))
            return;

        final DeviceClientSession deviceClient = SessionFactory.createDeviceClientSession(mCtx);
        // runOnClient hands over a DeviceClient asynchronously; its onError covers failing to
        // obtain the client, while the inner onError covers a failed getDevice call.
        deviceClient.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                String serial = device.sn;
                client.getDevice(serial, new TApiCallback<Device>() {
                    @Override
                    public void onSuccess(Device obj) {
                        // A null device or an empty level string is reported as onSuccess(null)
                        // rather than as an error, so getLogConfig can fall back to INFO.
                        if (obj == null || Utils.isNullOrEmpty(obj.getLogLevel())) {
                            MobileLogger.i(TAG, null, "Empty response from backend during getDevice, or missing logLevel, device_serial: " + Utils.mask(device.sn), "REPO");
                            callback.onSuccess(null);
                            return;
                        }

                        // parseFromServer converts the server's level string and returns null for
                        // a value it does not recognise, which the next check handles.
                        LogLevel retLL = LogLevel.parseFromServer(obj.getLogLevel());

                        if (retLL == null) {
                            MobileLogger.i(TAG, null, "Unable to parse server log level to sdk logLevel, server logLevel: " + obj.getLogLevel(), "REPO");
                            callback.onSuccess(null);
                            return;
                        }

                        LogConfigurationEntity ret = new LogConfigurationEntity();
                        ret.setLogLevel(retLL);
                        callback.onSuccess(ret);
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.w(TAG, null, "Error during getDevice: " + th.getMessage(), th, "REPO");
                        callback.onError(th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.w(TAG, null, "Error during pool client for getDevice: " + th.getMessage(), th, "REPO");
                callback.onError(th);
            }
        });
    }

    @Override
    public long getLastLogsUploadTime() {
        return SharedPreferenceUtils.getLong(mCtx, KEY_LAST_LOGS_UPLOAD_TIME, 0);
    }

    @Override
    public void setLastLogsUploadTime(long time) {
        SharedPreferenceUtils.setLong(mCtx, KEY_LAST_LOGS_UPLOAD_TIME, time);
    }


    /**
     * Returns null in three cases: SDKApi has no context yet, nothing is stored under the key, or
     * the stored JSON fails to parse. A parse failure is logged and not thrown.
     */
    @Override
    public BackEndSessionTokenEntity getSessionToken() {
        BackEndSessionTokenEntity ret = null;
        Context context = SDKApi.INSTANCE.getContext();
        if (context == null)
            return ret;

        String json = SharedPreferenceUtils.getString(SDKApi.INSTANCE.getContext(), KEY_SESSION_TOKEN, null);
        if (Utils.isNullOrEmpty(json))
            return ret;

        try {
            ret = GsonUtils.getJson().fromJson(json, BackEndSessionTokenEntity.class);
        } catch (Exception e) {
            ret = null;
            MobileLogger.w(TAG, null, "Error while parsing application entity", e, "REPO");
        }
        return ret;
    }

    @Override
    public void setSessionToken(BackEndSessionTokenEntity token) {
        // A null token passes null as the stored value instead of serialising it.
        SharedPreferenceUtils.setString(SDKApi.INSTANCE.getContext(), KEY_SESSION_TOKEN, token == null ? null : GsonUtils.getJson().toJson(token));
    }



    /**
     * The write runs as a Realm TransactionTask on the shared storage, and the callback is driven
     * from that task's onSuccess or onError.
     */
    @Override
    public void saveServiceDiscoveryToCache(final ServiceDiscoveryEntity sd, @NonNull final TApiCallback<Void> callback) {
        MobileLogger.t(TAG, null, "saving SD to local storage: " + sd, "REPO");
        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        // When storage is null the callback receives STORAGE_NOT_AVAILABLE, as in
        // getServiceDiscoveryFromCache.
        if (storage != null)
            storage.addTask(storage.new TransactionTask() {

                @Override
                protected Object run(@NonNull Realm realm) throws Exception {
                    //NOTES: Always one object
                    realm.delete(ServiceDiscoveryLSModel.class);
                    // Because the delete runs first, the table holds at most one record. A null sd
                    // leaves the table empty, so the cached value is removed rather than kept.
                    if (sd != null) {
                        ServiceDiscoveryLSModel newItem = realm.createObject(ServiceDiscoveryLSModel.class);
                        // Copies the entity's fields into the Realm-managed object created inside
                        // this transaction.
                        ServiceDiscoveryLSModel.update(newItem, sd);
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object ret) {
                    // The callback is typed Void, so success carries null.
                    callback.onSuccess(null);
                }

                @Override
                protected void onError(Throwable th) {
                    callback.onError(th);
                }
            });
        else {
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }

    @Override
    public void getServiceDiscoveryFromCache(@NonNull final TApiCallback<ServiceDiscoveryEntity> callback) {
        MobileLogger.t(TAG, null, "getting SD from local storage", "REPO");
        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null)
            storage.addTask(storage.new TransactionTask<ServiceDiscoveryEntity>() {

                @Override
                protected ServiceDiscoveryEntity run(@NonNull Realm realm) throws Exception {
                    // Reads the single record kept by saveServiceDiscoveryToCache and converts it
                    // to the domain entity with ServiceDiscoveryDataMapper inside the same
                    // transaction.
                    ServiceDiscoveryLSModel stored = (ServiceDiscoveryLSModel) findFirst(ServiceDiscoveryLSModel.class);
                    return ServiceDiscoveryDataMapper.toEntity(stored);
                }

                @Override
                protected void onSuccess(ServiceDiscoveryEntity ret) {
                    callback.onSuccess(ret);
                }

                @Override
                protected void onError(Throwable th) {
                    callback.onError(th);
                }
            });

        else {
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }


    /**
     * Builds a semicolon-separated key:value string. Example: release 9, SDK level 28,
     * manufacturer M and model X give
     * "system:Android;systemVersion:9;androidSdkLevel:28;deviceModel:M X".
     */
    @Override
    public String getSystemInfo() {
        String ret = "system:Android;";
        ret += "systemVersion:";
        ret += android.os.Build.VERSION.RELEASE;
        ret += ";androidSdkLevel:" + Build.VERSION.SDK_INT;
        ret += ";deviceModel:" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        return ret;
    }

    /**
     * Reads synchronously from SharedPreferences and returns null when nothing is stored or the
     * JSON cannot be parsed; a parse failure is only logged.
     */
    @Override
    public ApplicationEntity getApplicationFromCache() {
        MobileLogger.t(TAG, null, "getting application from local storage", "REPO");
        ApplicationEntity ret = null;

        String json = SharedPreferenceUtils.getString(SDKApi.INSTANCE.getContext(), KEY_APPLICATION_ENTITY, null);
        if (Utils.isNullOrEmpty(json))
            return ret;

        try {
            ret = GsonUtils.getJson().fromJson(json, ApplicationEntity.class);
        } catch (Exception e) {
            ret = null;
            MobileLogger.w(TAG, null, "Error while parsing application entity", e, "REPO");
        }

        return ret;
    }

    @Override
    public void saveApplicationToCache(ApplicationEntity application) {
        MobileLogger.t(TAG, null, "saving application to local storage: " + application, "REPO");
        // A non-null application also pushes its collection mode and data owner into SDKApi and
        // posts events. For DEVICE_CONTROLLED, LIVE_READINGS_IS_AVAILABLE_TO_START is posted
        // before APPLICATION_SET_UP. A null application skips these steps but is still written.
        if (application != null) {
            SDKApi.INSTANCE.setCollectionMode(application.getCollectionMode());
            SDKApi.INSTANCE.setDataManagedBy(application.getDataManagedBy());
            if (application.getCollectionMode() == CollectionMode.DEVICE_CONTROLLED)
                SDKApi.INSTANCE.postNotification(IEventsInterface.Event.LIVE_READINGS_IS_AVAILABLE_TO_START);
            SDKApi.INSTANCE.postNotification(IEventsInterface.Event.APPLICATION_SET_UP);
        }
        SharedPreferenceUtils.setString(SDKApi.INSTANCE.getContext(), KEY_APPLICATION_ENTITY, application == null ? null : GsonUtils.getJson().toJson(application));
    }


    /**
     * Requires only a paired device, with no internet check here, and maps the backend's
     * application items to entities with ApplicationDataMapper.toEntities.
     */
    @Override
    public void getAvailableApplications(@NonNull final TApiCallback<List<ApplicationEntity>> callback) {
        MobileLogger.t(TAG, null, "getting available applications for device", "REPO");

        //NOTES: check that a device is paired
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED))
            return;

        DeviceClientSession deviceClient = SessionFactory.createDeviceClientSession(mCtx);
        deviceClient.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                // The serial is read again from SDKApi's vehicle data repository at the moment the
                // client is ready.
                client.getApplicationsForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn, new TApiCallback<List<ApplicationItem>>() {
                    @Override
                    public void onSuccess(List<ApplicationItem> obj) {
                        callback.onSuccess(ApplicationDataMapper.toEntities(obj));
                    }

                    @Override
                    public void onError(Throwable th) {
                        callback.onError(th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }



    /**
     * Invalid arguments throw IllegalArgumentException synchronously instead of going to the
     * callback. The callback may be null, so every use of it is guarded.
     */
    @Override
    public void saveSelectedApplication(final ApplicationEntity application, final String deviceSerial, @Nullable final String bindingReference, final TApiCallback<Void> callback) {
        if (Utils.isNullOrEmpty(deviceSerial))
            throw new IllegalArgumentException("deviceSerial");
        if (application == null || Utils.isNullOrEmpty(application.getUuid())) {
            throw new IllegalArgumentException("application or application uuid");
        }
        MobileLogger.t(TAG, null, "Saving application to Back-End: " + application.getUuid()+", deviceSerial: " + Utils.mask(deviceSerial), "REPO");

        DeviceClientSession deviceClient = SessionFactory.createDeviceClientSession(mCtx);
        deviceClient.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                client.assignDeviceToApplication(deviceSerial, application.getUuid(), bindingReference, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        // The application is cached only after the backend accepts the assignment,
                        // which also triggers the SDKApi updates and events in
                        // saveApplicationToCache before the caller is told.
                        saveApplicationToCache(application);
                        if (callback != null)
                            callback.onSuccess(obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        if (callback != null){
                            // A backend 403 is reported as LICENCE_POLICY_MISMATCH wrapped in the
                            // CONFLICT network category, keeping the original message and cause;
                            // other errors pass through as they are.
                            if (ErrorHelper.isBackend403(th))
                                callback.onError(SDKExceptionCategory.NetworkErrorType.CONFLICT.wrapSDKError(new SDKError(EError.LICENCE_POLICY_MISMATCH, th.getMessage(), th)));
                            else
                                callback.onError(th);
                        }

                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                if (callback != null)
                callback.onError(th);
            }
        });

    }

    /**
     * Requires a paired device and internet access. It builds the DeviceClientSession directly
     * rather than through SessionFactory, and returns the mapped entity without caching it.
     */
    @Override
    public void getDeviceApplicationFromBE(@NonNull final TApiCallback<ApplicationEntity> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET))
            return;

        DeviceClientSession deviceClient = new DeviceClientSession(mCtx);
        deviceClient.runOnClient(
                new TApiCallback<DeviceClient>() {
                    @Override
                    public void onSuccess(DeviceClient client) {
                        client.getDeviceApplication(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn,  new TApiCallback<DeviceApplication>() {
                            @Override
                            public void onSuccess(DeviceApplication deviceApplication) {
                                callback.onSuccess(ApplicationDataMapper.toEntity(deviceApplication));
                            }

                            @Override
                            public void onError(Throwable th) {
                                callback.onError(th);
                            }
                        });
                    }
                    @Override
                    public void onError(Throwable th) {
                        callback.onError(th);
                    }
                }
        );
    }

    /**
     * Fills the fields that need no device first, then chains three calls: serial, then VIN, then
     * vehicle info. Once the INITIALIZED_SDK check passes, a failure at any step still ends in
     * onSuccess with whatever info has been collected so far.
     */
    @Override
    public void getAboutInfo(@NonNull final TApiCallback<AboutInfo> callback) {
        MobileLogger.t(TAG, null, "getAboutInfo()", "REPO");

        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.INITIALIZED_SDK))
            return;

        SDKApi sdk = SDKApi.INSTANCE;
        final AboutInfo info = new AboutInfo();

        info.setSdkVersion(sdk.getSdkVersion());
        info.setMobileOS("Android " + android.os.Build.VERSION.RELEASE);


        // The last binding start date is read from SharedPreferences under its own key, next to
        // the SDK version and OS.
        info.setLastStartOfBinding(SharedPreferenceUtils.getDate(SDKApi.INSTANCE.getContext(), "key_last_binding_start_date"));

        if (!sdk.isInitialized())
            return;

        final VehicleDataRepository vdRepository = sdk.getVehicleDataRepo();
        // If the serial cannot be read, the chain stops here and neither the VIN nor the vehicle
        // info is requested.
        vdRepository.getDeviceSerial(new TApiCallback<String>() {
            @Override
            public void onSuccess(String sn) {
                MobileLogger.t(TAG, null, "getting data from getAboutInfo. Device serial got successfully", "REPO");

                info.setDeviceSerialNumber(sn);
                getVehicleVin();
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.i(TAG, null, "getAboutInfo, Error while getting SN", "REPO");
                callback.onSuccess(info);
            }


            // getVehicleVin takes a callback plus a Runnable for the case where no VIN is
            // available. All three outcomes continue to setVehicleInfoByCallback, so vehicle info
            // is requested whether or not a VIN was found.
            private void getVehicleVin() {
                vdRepository.getVehicleVin(
                        new TApiCallback<String>() {
                            @Override
                            public void onSuccess(String vin) {
                                MobileLogger.t(TAG, null, "getAboutInfo, got Vehicle VIN successfully", "REPO");
                                info.setCurrentVin(vin);

                                setVehicleInfoByCallback(sdk, info, callback);
                            }

                            @Override
                            public void onError(Throwable th) {
                                MobileLogger.t(TAG, null, "getAboutInfo, Error while getting Vehicle VIN", "REPO");

                                setVehicleInfoByCallback(sdk, info, callback);
                            }
                        },

                        new Runnable() {
                            @Override
                            public void run() {
                                MobileLogger.t(TAG, null, "getAboutInfo, Vehicle vin not available", "REPO");

                                setVehicleInfoByCallback(sdk, info, callback);
                            }
                        });
            }
        });
    }

    /**
     * Runs no precondition checks. It passes the binding reference and coordinates to the
     * geolocation resolver client and forwards its result or error unchanged.
     */
    @Override
    public void getCountryCodeFromBE(final String bindingReference, final Double latitude, final Double longitude, @NonNull final TApiCallback<String> callback) {
        GeolocationResolverClientSession session = SessionFactory.createGeolocationResolverClientSession(mCtx);

        session.runOnClient(new TApiCallback<GeolocationResolverClient>() {
            @Override
            public void onSuccess(GeolocationResolverClient client) {
                client.getCountryCode(bindingReference, latitude, longitude, new TApiCallback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        callback.onSuccess(obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        callback.onError(th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    /**
     * Final step of getAboutInfo. An error while fetching vehicle info still reports success, with
     * the vehicle info left unset.
     */
    private void setVehicleInfoByCallback(ISDKApi sdk, final AboutInfo info, final @NonNull TApiCallback<AboutInfo> callback){
        sdk.getConfiguredVehicleInfo(new TApiCallback<VehicleInfo>() {
            @Override
            public void onSuccess(VehicleInfo obj) {
                MobileLogger.t(TAG, null, "getAboutInfo, Vehicle Info got successfully", "REPO");

                info.setVehicleInfo(obj);

                callback.onSuccess(info);
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.t(TAG, null, "getAboutInfo, Error while getting Vehicle Info", "REPO");
                callback.onSuccess(info);
            }
        });
    }
}
