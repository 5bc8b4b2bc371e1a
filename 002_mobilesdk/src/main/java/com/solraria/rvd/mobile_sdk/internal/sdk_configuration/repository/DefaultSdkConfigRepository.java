/*
 * Keeps the SDK's configuration state and fetches backend configuration. Local state is the last
 * log-upload time, session token, chosen application and service discovery, kept in shared
 * preferences or the PaperEx SDK book. Each network method opens a device or geolocation client
 * session, makes one client call inside it, and passes the result or error to the caller's
 * callback. Log configuration and about information fall back to defaults or partial data rather
 * than failing. Some methods use the constructor's context and others the context held by
 * `SDKApi.INSTANCE`, so both must be set for every method to work.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.AboutInformation;
import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.RvdApi;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver.GeolocationResolverClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.network.BackEndSessionTokenEntity;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.GeolocationResolverClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.VehicleDataRepositoryFactory;

import java.util.Date;
import java.util.List;

/**
 * Its only instance state is the context passed to the constructor; everything else is read from
 * shared preferences, the PaperEx book or the `SDKApi` singleton on each call, so separate
 * instances share the same stored values.
 */
public class DefaultSdkConfigRepository implements SdkConfigurationRepository {

    //// MEMBERS

    private Context context;

    /**
     * One static logger is shared by all instances and is tagged for the SDK configurator
     * "REPOSITORY" class.
     */
    private static final MobileLogger logger = MobileLogger.forSdkConfigurator().inClass("REPOSITORY");

    /**
     * These are shared-preference keys. Renaming one orphans values already written under the old
     * key, so existing installs would read the default instead.
     */
    private static final String KEY_LAST_LOGS_UPLOAD_TIME = "key_last_logs_upload_time";
    private static final String KEY_APPLICATION_ENTITY = "key_application_entity";
    private static final String KEY_SESSION_TOKEN = "key_session_token";
    /**
     * This key is used in the PaperEx SDK book, not in shared preferences, and is shared by the
     * save and read service-discovery methods.
     */
    private static final String PERSIST_SERVICE_DISCOVERY_KEY = "service_discovery";


    //// PUBLIC INTERFACE

    public DefaultSdkConfigRepository(Context ctx) {
        // This context is used for network sessions, the vehicle data repository in `getLogConfig`
        // and the last-upload-time preference. The token, application-cache and about-info methods
        // use `SDKApi.INSTANCE.getContext()` instead.
        context = ctx;
    }

    /**
     * INFO is the level reported whenever the server configuration cannot be obtained.
     */
    private static LogLevel getDefaultLevel() {
        return LogLevel.INFO;
    }

    /**
     * Never calls `onError`. It reports the server's levels when a paired device is reachable, and
     * the INFO default on every other path: unmet preconditions, a session failure or a device
     * lookup failure.
     */
    @Override
    public void getLogConfig(@NonNull final TApiCallback<LogConfigurationEntity> callback) {
        logger.atTrace().log("Started getting logging configuration.");

        // The second argument is the per-component map, which is null here. The default therefore
        // carries only the global level.
        final LogConfigurationEntity defaultLogConfiguration = new LogConfigurationEntity(DefaultSdkConfigRepository.getDefaultLevel(), null);

        VehicleDataRepository vehicleRepo = VehicleDataRepositoryFactory.createDefault(context);
        final DongleInformation deviceInfo = vehicleRepo.getPairedDeviceInfo();

        // The null check comes first so that short-circuiting keeps `deviceInfo.sn` from being
        // read on a null object. A missing serial also selects the default, because `getDevice`
        // needs it.
        if (deviceInfo == null ||
                Utils.isNullOrEmpty(deviceInfo.sn) ||
                    !SDKExceptionUtils.areSatisfied(SDKExceptionUtils.Condition.DEVICE_PAIRED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {

            logger.atDebug().log("Conditions not met, returning default log configuration! Default: ", defaultLogConfiguration);
            callback.onSuccess(defaultLogConfiguration);
            return;
        }

        DeviceClientSession deviceClient = NetworkFactory.createDeviceClientSession(context);
        deviceClient.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                final String serial = deviceInfo.sn;
                client.getDevice(serial, new TApiCallback<Device>() {

                    @Override
                    public void onSuccess(Device device) {
                        // The server's level string goes through `LogLevel.parseFromServer`. The
                        // per-component map is passed on exactly as the device returned it.
                        LogLevel logLevel = LogLevel.parseFromServer(device.getLogLevel());
                        LogConfigurationEntity logConfigurationFromServer = new LogConfigurationEntity(logLevel, device.getLogLevelPerComponent());
                        callback.onSuccess(logConfigurationFromServer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.atWarning().withCause(e).log("Error during getting device.");
                        // Always when there is an error, return default log levels
                        callback.onSuccess(defaultLogConfiguration);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                logger.atWarning().withCause(e).log("Error during pool client while getting device.");
                // Always when there is an error, return default log levels
                callback.onSuccess(defaultLogConfiguration);
            }
        });
    }

    @Override
    public long getLastLogsUploadTime() {
        // Returns 0 when no upload time has ever been stored, so callers comparing against the
        // current time see the largest possible gap.
        return SharedPreferenceUtils.getLong(context, KEY_LAST_LOGS_UPLOAD_TIME, 0);
    }

    @Override
    public void setLastLogsUploadTime(long time) {
        SharedPreferenceUtils.setLong(context, KEY_LAST_LOGS_UPLOAD_TIME, time);
    }

    @Override
    public BackEndSessionTokenEntity getSessionToken() {
        // This local variable shadows the field, so the token is read through the `SDKApi`
        // context. If the SDK has no context yet, the method returns null without touching
        // preferences.
        Context context = SDKApi.INSTANCE.getContext();
        if (context == null) return null;
        String str = SharedPreferenceUtils.getString(SDKApi.INSTANCE.getContext(), KEY_SESSION_TOKEN, null);

        // A missing or empty stored string means there is no token.
        if (Utils.isNullOrEmpty(str)) return null;

        // A stored value that is not valid JSON for the token is logged and treated as absent
        // instead of throwing to the caller.
        try {
            return GsonUtils.getJson().fromJson(str, BackEndSessionTokenEntity.class);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error while parsing application entity");
            return null;
        }
    }

    @Override
    public void setSessionToken(BackEndSessionTokenEntity token) {
        // The token is stored as JSON. A null token is written as a null string, which
        // `getSessionToken` then reads back as null.
        SharedPreferenceUtils.setString(SDKApi.INSTANCE.getContext(), KEY_SESSION_TOKEN, token == null ? null : GsonUtils.getJson().toJson(token));
    }

    @Override
    public void saveServiceDiscoveryToCache(ServiceDiscoveryEntity sd) {
        logger.atTrace().log("Saving SD to local storage: ", sd);
        // Stores the entity under `service_discovery` in the SDK book, where
        // `getServiceDiscoveryFromCache` looks it up.
        PaperEx.sdkBook().writeOrNothing(PERSIST_SERVICE_DISCOVERY_KEY, sd);
    }

    @Override
    public ServiceDiscoveryEntity getServiceDiscoveryFromCache() {
        logger.atTrace().log("Getting SD from local storage.");
        // Returns null when nothing has been cached under the key.
        return PaperEx.sdkBook().read(PERSIST_SERVICE_DISCOVERY_KEY, null);
    }

    @Override
    public String getSystemInfo() {
        // Builds semicolon-separated key:value pairs. With RELEASE "9", SDK_INT 28, manufacturer
        // "Maker" and model "M1", the result is
        // "system:Android;systemVersion:9;androidSdkLevel:28;deviceModel:Maker M1".
        String ret = "";
        ret += "system:Android;";
        ret += "systemVersion:";
        String version = android.os.Build.VERSION.RELEASE;
        ret += version;

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        ret += ";androidSdkLevel:" + sdkVersion;

        ret += ";deviceModel:" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;

        return ret;
    }

    @Nullable
    @Override
    public Subscription getApplicationFromCache() {
        // Works like `getSessionToken` but has no null-context guard. An empty or unparsable
        // stored value yields null.
        String str = SharedPreferenceUtils.getString(SDKApi.INSTANCE.getContext(), KEY_APPLICATION_ENTITY, null);

        if (Utils.isNullOrEmpty(str)) return null;

        try {
            return GsonUtils.getJson().fromJson(str, Subscription.class);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error while parsing application entity.");
            return null;
        }
    }

    @Override
    public void saveApplicationToCache(Subscription application) {
        logger.atTrace().log("Saving application to local storage: ", application);
        // The application is stored as JSON. Passing null writes null, which
        // `getApplicationFromCache` reads back as no cached application.
        SharedPreferenceUtils.setString(SDKApi.INSTANCE.getContext(), KEY_APPLICATION_ENTITY, application == null ? null : GsonUtils.getJson().toJson(application));
    }

    @Override
    public void getAvailableApplications(@NonNull final TApiCallback<List<Subscription>> callback) {
        logger.atTrace().log("Getting available applications for device.");

        // When the device is not paired or there is no internet connection, the method returns at
        // once. The helper receives the callback, so reporting that failure is left to it.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) return;

        DeviceClientSession session = NetworkFactory.createDeviceClientSession(context);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                // The paired device's serial is read from the `SDKApi` vehicle data repository
                // only after the client session is ready.
                String deviceSerial = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
                client.getApplicationsForDevice(deviceSerial, new TApiCallback<List<DeviceApplication>>() {
                    @Override
                    public void onSuccess(List<DeviceApplication> obj) {
                        // Backend `DeviceApplication` items are converted to `Subscription`
                        // entities by `ApplicationDataMapper`. Errors from either the session or
                        // the call are forwarded unchanged.
                        callback.onSuccess(ApplicationDataMapper.toEntities(obj));
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    @Override
    public void saveSelectedApplication(final Subscription application, final String deviceSerial, @Nullable final String bindingReference, final TApiCallback<Void> callback) {
        // Both checks throw synchronously, before any session is opened, so the callback is never
        // invoked for invalid arguments.
        if (Utils.isNullOrEmpty(deviceSerial)) {
            throw new IllegalArgumentException("deviceSerial");
        }

        if (application == null || Utils.isNullOrEmpty(application.getUuid())) {
            throw new IllegalArgumentException("application or application uuid");
        }

        // The serial is masked before logging. The application UUID is logged as is.
        logger.atTrace().log("Saving application to Back-End: {}, deviceSerial: {}.", application.getUuid(), Utils.mask(deviceSerial));


        DeviceClientSession session = NetworkFactory.createDeviceClientSession(context);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                client.assignDeviceToApplication(deviceSerial, application.getUuid(), bindingReference, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        // The local cache is written only after the backend accepts the
                        // assignment, so a failed assignment leaves the previously cached
                        // application in place.
                        saveApplicationToCache(application);
                        // The callback is optional here; each path checks it for null before
                        // reporting.
                        if (callback != null) {
                            callback.onSuccess(obj);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // A backend 403 is reported as `NetworkError.CONFLICT`, with the
                            // original error as its cause. Any other error is passed through
                            // unchanged.
                            if (SDKExceptionUtils.isBackend403(e)) {
                                callback.onError(NetworkError.CONFLICT.causedBy(e));
                            } else {
                                callback.onError(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void getDeviceApplicationFromBE(@NonNull final TApiCallback<Subscription> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) return;

        // Unlike the other network methods, this session is built directly with its constructor
        // rather than through `NetworkFactory`.
        DeviceClientSession session = new DeviceClientSession(context);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                String deviceSerial = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
                client.getDeviceApplication(deviceSerial, new TApiCallback<DeviceApplication>() {

                    @Override
                    public void onSuccess(DeviceApplication deviceApplication) {
                        // The single backend application is converted with
                        // `ApplicationDataMapper.toEntity`. Both error paths forward the error
                        // unchanged.
                        callback.onSuccess(ApplicationDataMapper.toEntity(deviceApplication));
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }

    @Override
    public void getAboutInfo(@NonNull final TApiCallback<AboutInformation> callback) {
        logger.atTrace().log("Getting AboutInfo.");
        final String sdkVersion = SDKApi.INSTANCE.getSdkVersion();
        final String mobileOs = "Android " + android.os.Build.VERSION.RELEASE;
        // The last binding start date is read from preferences under a literal key that is not
        // among the class constants. The synchronous `getAboutInfo` uses the same key.
        final Date lastStartOfBinding = SharedPreferenceUtils.getDate(SDKApi.INSTANCE.getContext(), "key_last_binding_start_date");

        // Unless the SDK is initialized and a device is connected, the result holds only the basic
        // fields, and no repository lookups are started.
        if (!SDKExceptionUtils.areSatisfied(SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
            final AboutInformation aboutInformation = new AboutInformation.Builder()
                    .setMobileOS(mobileOs)
                    .setSdkVersion(sdkVersion)
                    .setLastStartOfBinding(lastStartOfBinding)
                    .createAboutInformation();

            callback.onSuccess(aboutInformation);
            return;
        }

        final SDKApi sdk = SDKApi.INSTANCE;

        final VehicleDataRepository vdRepository = sdk.getVehicleDataRepo();
        // This anonymous callback also holds state for the chain serial, then VIN, then vehicle
        // info. Its fields carry earlier results to the final builder, because each step runs in
        // the previous step's callback.
        vdRepository.getDeviceSerial(new TApiCallback<String>() {

            /// MEMBERS

            private String vehicleVin;
            // Both fields stay null if their step fails, and the builder then receives null for
            // them.
            private String deviceSerialNumber;

            /// CALLBACKS

            public void onSuccess(String deviceSerialNumber) {
                logger.atTrace().log("Getting data from AboutInfo. Device serial got successfully.");
                this.deviceSerialNumber = deviceSerialNumber;

                // The VIN lookup starts only after the serial has been stored, so the final
                // builder sees it.
                getVehicleVin();
            }

            // A serial failure ends the chain with basic information. Neither the VIN nor the
            // vehicle info is requested.
            public void onError(Throwable e) {
                logger.atInfo().withCause(e).log("Error while getting SN.");

                final AboutInformation aboutInformation = new AboutInformation.Builder()
                        .setMobileOS(mobileOs)
                        .setSdkVersion(sdkVersion)
                        .setLastStartOfBinding(lastStartOfBinding)
                        .createAboutInformation();
                callback.onSuccess(aboutInformation);
            }

            private void getVehicleVin() {
                // `getVehicleVin` reports success, error or, through the lambda, "not available".
                // All three continue to `getVehicleInfo`, so a missing VIN leaves `vehicleVin`
                // null without stopping the chain.
                vdRepository.getVehicleVin(new TApiCallback<String>() {

                    public void onSuccess(String vin) {
                        logger.atTrace().log("Got Vehicle VIN successfully.");

                        vehicleVin = vin;

                        getVehicleInfo(sdk, callback);
                    }

                    public void onError(Throwable exception) {
                        logger.atTrace().withCause(exception).log("Error in getting Vehicle VIN while getting AboutInfo.");

                        getVehicleInfo(sdk, callback);
                    }
                }, () -> {
                    logger.atTrace().log("Vehicle vin not available.");

                    getVehicleInfo(sdk, callback);
                });
            }

            // The `sdk` and `callback` parameters receive the same objects as the enclosing
            // locals. `sdk` is typed as `RvdApi` to call `getVehicleInformation`.
            private void getVehicleInfo(RvdApi sdk, @NonNull final TApiCallback<AboutInformation> callback) {
                sdk.getVehicleInformation(new Callback<VehicleInfo>() {

                    public void onSuccess(VehicleInfo vehicleInfo) {
                        logger.atTrace().log("Vehicle Info got successfully.");

                        final AboutInformation aboutInformation = new AboutInformation.Builder()
                                .setMobileOS(mobileOs)
                                .setSdkVersion(sdkVersion)
                                .setDeviceSerialNumber(deviceSerialNumber)
                                .setCurrentVin(vehicleVin)
                                .setVehicleInfo(vehicleInfo)
                                .setLastStartOfBinding(lastStartOfBinding)
                                .createAboutInformation();

                        callback.onSuccess(aboutInformation);
                    }

                    public void onError(Throwable exception) {
                        // Do not fail the whole About Info request, in case of Vehicle Info error

                        logger.atTrace().withCause(exception).log("Error while getting Vehicle Info.");

                        // When vehicle info fails, the result keeps the serial and VIN already
                        // gathered and omits only the vehicle info.
                        final AboutInformation aboutInformation = new AboutInformation.Builder()
                                .setMobileOS(mobileOs)
                                .setSdkVersion(sdkVersion)
                                .setDeviceSerialNumber(deviceSerialNumber)
                                .setCurrentVin(vehicleVin)
                                .setLastStartOfBinding(lastStartOfBinding)
                                .createAboutInformation();
                        callback.onSuccess(aboutInformation);
                    }
                });
            }
        });
    }

    /**
     * This is the blocking counterpart. Its lookups run in one try block, so the first failure
     * skips the rest. For example, if `getVehicleVin` throws, the serial is kept while the VIN and
     * vehicle info stay null.
     */
    @Override
    public AboutInformation getAboutInfo() {

        final SDKApi sdk = SDKApi.INSTANCE;

        final String sdkVersion = sdk.getSdkVersion();
        final String mobileOs = "Android " + android.os.Build.VERSION.RELEASE;
        final Date lastStartOfBinding = SharedPreferenceUtils.getDate(SDKApi.INSTANCE.getContext(), "key_last_binding_start_date");

        String deviceSerialNumber = null;
        String vehicleVin = null;
        VehicleInfo vehicleInfo = null;

        try {
            final VehicleDataRepository vdRepository = sdk.getVehicleDataRepo();
            deviceSerialNumber = vdRepository.getDeviceSerial();
            vehicleVin = vdRepository.getVehicleVin();

            // Vehicle info here comes from the VDC configuration repository, whereas the
            // asynchronous variant asks `getVehicleInformation` on the SDK.
            vehicleInfo = sdk.getVDCConfigurationRepo().getVehicleInfo();
        } catch (Throwable exception) {
            logger.atInfo().withCause(exception).log("Error while getting SDK about information!");
        }

        final AboutInformation aboutInfo = new AboutInformation.Builder()
                .setMobileOS(mobileOs)
                .setSdkVersion(sdkVersion)
                .setDeviceSerialNumber(deviceSerialNumber)
                .setCurrentVin(vehicleVin)
                .setVehicleInfo(vehicleInfo)
                .setLastStartOfBinding(lastStartOfBinding)
                .createAboutInformation();

        logger.atTrace().log("Got about information: {}", aboutInfo);

        return aboutInfo;
    }

    /**
     * No pairing or connectivity check is made here. The binding reference and coordinates go to
     * the geolocation client as given, including nulls, and its result or error is forwarded
     * unchanged.
     */
    @Override
    public void getCountryCodeFromBE(final String bindingReference, final Double latitude, final Double longitude, @NonNull final TApiCallback<String> callback) {
        GeolocationResolverClientSession session = NetworkFactory.createGeolocationResolverClientSession(context);
        session.runOnClient(new TApiCallback<GeolocationResolverClient>() {
            @Override
            public void onSuccess(GeolocationResolverClient client) {
                client.getCountryCode(bindingReference, latitude, longitude, new TApiCallback<String>() {

                    @Override
                    public void onSuccess(String obj) {
                        callback.onSuccess(obj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }
}
