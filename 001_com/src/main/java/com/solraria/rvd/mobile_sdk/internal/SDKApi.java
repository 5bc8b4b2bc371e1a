/*
 * Implements the SDK's public API as one process-wide enum constant, INSTANCE, that holds all
 * shared state. initialize must come first: it takes the application context, sets up logging and
 * Paper, opens local storage when a context exists outside test mode, then builds the state
 * notificators and runs an asynchronous chain that ends with started transmission schedulers and
 * initialized set to true. Repositories, the authenticator and the sampling and live-reading
 * controllers are created lazily on first use. INSTANCE also listens to its own event dispatcher,
 * caching status flags and starting authentication on network or Bluetooth events. onDestroy stops
 * components and resets flags for a later initialize.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.AboutInfo;
import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.BindingProcessStatus;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DTCItem;
import com.solraria.rvd.mobile_sdk.DataManagedBy;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.EventInterpreter;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.FirmwareUpdateProcessStatus;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.ISDKApi;
import com.solraria.rvd.mobile_sdk.InterpretedDTCData;
import com.solraria.rvd.mobile_sdk.LicenseStatus;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.T2ApiCallback;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.authentication.MobileAuthenticator;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareDownloadManager;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateManager;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.gps.implementation.GpsClient;
import com.solraria.rvd.mobile_sdk.internal.license.LicenseChecker;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.license.repository.LicenseRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators.BluetoothStateNotificator;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators.NetworkStateNotificator;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.network.sd.ServiceDiscovery;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.SdkConfigRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.TCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.VDCConfigurationRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.LiveReadingsController;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing.LiveReadingsControllerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing.SamplingSchedulerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.VehicleDataRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.DTCInterpreter;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.DTCItemInterpreter;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.VehicleDataMissedSamplesHandler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.VehicleDataTransmissionScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.DataRouterTransmissionScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation.DataRouterTransmissionSchedulerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegram;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegramTransmissionScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegramTransmissionSchedulerImpl;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Single-constant enum, so INSTANCE is the one holder of SDK state for the process. Besides the
 * public ISDKApi it is its own event listener, subscribed in getNotificationManager, and the
 * MasterRepository through which components reach the lazily built repositories.
 * RestrictTo(LIBRARY) marks it for use inside the library only.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum SDKApi implements ISDKApi, IEventsInterface.IEventListener, MasterRepository {
    INSTANCE;

    /**
     * Log tag shared by every log call in this class, both android.util.Log and MobileLogger.
     */
    private static final String TAG = "SDK";

    // DEV/DEBUG ONLY FLAGS
    // All of the repositories are initialized on the first touch by default, set one of this properties to TRUE to use test repository instead
    // *** IMPORTANT AFTER testing is done ALL OF THE PROPERTIES ALWAYS HAVE TO BE SET TO FALSE ***
    public static boolean DEV_TEST_SDK_CONFIG_REPO      = false;
    /**
     * Each DEV_TEST_*_REPO flag is read only when its repository getter first builds the instance,
     * so it must be set before that first call; flipping it later leaves the repository already
     * created in place.
     */
    public static boolean DEV_TEST_CONFIGURATION_REPO   = false;
    public static boolean DEV_TEST_APPLICATION_REPO     = false;
    public static boolean DEV_TEST_VEHICLE_REPO         = false;
    public static boolean DEV_TEST_FIRMWARE_REPO        = false;
    /**
     * When true, getNotificationManager skips registerController on the new dispatcher but still
     * subscribes INSTANCE as the SDK listener.
     */
    public static boolean DEV_DONT_REGISTER_NOTIFS      = false;
    public static boolean DEV_FORCE_TEST_TOKEN          = false;
    public static boolean DEV_TEST_VDC_CLIENT           = false;
    /** DEV ONLY - don't use service discovery */
    public static boolean DEV_TEST_DONOT_USE_SD         = false;
    /** DEV ONLY - do not install custom certificates */
    public static boolean DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS = false;

    /**
     * Repository instances built lazily by the synchronized getters below. onDestroy does not
     * reset them, so a later initialize reuses the instances built before.
     */
    private LicenseRepository licenseRepo;
    private VehicleDataRepository vehicleRepo;
    private VDCConfigurationRepository configurationRepo;
    private SdkConfigurationRepository sdkConfigRepository;
    private FirmwareRepository firmwareRepository;

    /**
     * Built fresh in the init chain each time service discovery succeeds, so their getters return
     * null until that step has run.
     */
    private ObdDongleUnitsHolder obdDongleUnitsHolder;
    private ObdDongleLiveItemTypeHolder obdDongleLiveItemTypeHolder;

    /**
     * Built on demand by getSamplingScheduler. getDongleConnectionStatus reads this field directly
     * and reports false while it is still null; onDestroy calls onStop on it and clears it.
     */
    private SamplingScheduler samplingScheduler;
    /**
     * Built on demand by getLiveReadingsController with the vdcMode and collectionMode current at
     * that moment.
     */
    private LiveReadingsController liveReadingsController;

    /**
     * Created and started at the end of the init chain and null before it. sendDataTelegram and
     * sendVehicleData report a NullPointerException to the caller in that case, while the
     * configure*BufferSize methods need them present.
     */
    private DataTelegramTransmissionScheduler dataTelegramTransmissionScheduler;
    private DataRouterTransmissionScheduler dataRouterTransmissionScheduler;

    /**
     * Created by getNotificationManager, which also subscribes INSTANCE to it; onDestroy
     * unsubscribes, unregisters and clears it.
     */
    private EventDispatcher eventDispatcher;
    /**
     * Created lazily by getMobileAuthenticator and cleared by onDestroy, so the first access after
     * a destroy builds a new one.
     */
    private MobileAuthenticator mobileAuthenticator;
    /**
     * Both notificators are created in initializeAdditionalDepedencies and started only once the
     * init chain succeeds outside test mode; the status getters return false while they are null.
     */
    private BluetoothStateNotificator btStateNotificator;
    private NetworkStateNotificator internetStateNotificator;

    /**
     * Local database. It stays null in test mode or without a context, and is shut down and
     * cleared by onDestroy.
     */
    private ThreadSafeLocalStorage storage;

    private LocationClient locationClient;

    private MobileLogger logger;
    /**
     * The application context of the one passed to initialize, or null; onDestroy clears it.
     */
    private Context mCtx;

    /**
     * initialized becomes true only when the whole init chain succeeds. initializing is true from
     * the start of initialize until success or an error that is not retried, and makes a second
     * initialize during that time return at once.
     */
    private boolean initialized = false;
    private boolean initializing = false;

    private boolean debugMode;
    private boolean testMode;

    /**
     * Non-null while a binding run is held. It is cleared by stopBindingProcess and by the
     * BINDING_ERROR, BINDING_STOPPED, BINDING_NOT_NEEDED and BINDING_FINISHED events.
     */
    private DiagnosticsConfigurationManager bindingConfigurator;

    /**
     * Loaded from the pref_force_debug_mode preference at initialize outside test mode;
     * isDebugMode ORs it with debugMode.
     */
    private boolean forceDebugMode;

    private VDCMode vdcMode;
    /**
     * collectionMode and dataManagedBy are reset by each initialize and can be changed through
     * their setters afterwards.
     */
    private CollectionMode collectionMode;
    private DataManagedBy dataManagedBy;

    /**
     * Firmware image file names by type, set when a download returns a non-null map and cleared by
     * afterFirmwareUpdate. While it is non-null and no manager runs, the status getters report a
     * finished download waiting for installation.
     */
    private Map<EFirmwareType, String> cachedFirmwareFiles;
    private ServiceDiscovery serviceDiscovery;

    /**
     * Keeps maybeConnectAndDoAuth from starting a second connectAndDoAuth while one is pending;
     * both of its callbacks and onDestroy reset it. saveSelectedApplication and forceReconnect
     * call the authenticator directly and neither read nor set it.
     */
    private boolean isInAuthStage = false;

    private FirmwareUpdateManager firmwareUpdateManager;
    private FirmwareDownloadManager firmwareDownloadManager;

    /**
     * volatile because it is set on the executor thread that runs onCarStopRunnable and cleared
     * from repository callbacks that may arrive on other threads.
     */
    private volatile boolean isCollectingMissedSamples = false;

    /**
     * Three-state license flag fed by events: true after LICENSE_VALID, false after
     * LICENSE_INVALID, and null after LICENSE_UNVERIFIABLE, before any license event and after
     * onDestroy.
     */
    private Boolean lastStatus_license;
    /**
     * Cached from events in onNotification and reset to false by onDestroy; the public status
     * getters return them, and getBackendConnectionStatus also requires the network.
     */
    private boolean lastStatus_configuration;
    private boolean lastStatus_carConnection;
    private boolean lastStatus_DongleConnected;
    private boolean lastStatus_backend;
    private boolean lastStatus_carMoving;
    private LicenseEntity lastLicenseEntity;

    /**
     * While true, each failed pre-installation check in startDownloadUpdate posts
     * FIRMWARE_INSTALLATION_ERROR in addition to UPDATE_VERIFICATION_RESULT.
     */
    private boolean sendVerificationErrors = true;

    /**
     * Defaults debug mode to false; see the five-argument overload for the sequence.
     */
    @Override
    public void initialize(Context ctx, TApiCallback<ISDKApi> callback, @NonNull VDCMode VDCMode) {
        initialize(ctx, callback, VDCMode, false);
    }

    /**
     * Defaults test mode to false.
     */
    @Override
    public void initialize(Context ctx, TApiCallback<ISDKApi> callback, @NonNull VDCMode VDCMode, boolean debugMode) {
        initialize(ctx, callback, VDCMode, debugMode, false);
    }

    /**
     * Overload without a mode, which runs in VDCMode.LOCALLY_SCHEDULED.
     */
    public void initialize(Context ctx, TApiCallback<ISDKApi> callback, boolean debugMode, boolean testMode) {
        initialize(ctx, callback, VDCMode.LOCALLY_SCHEDULED, debugMode, testMode);
    }

    /**
     * Resets per-run settings and configures logging and Paper, then either opens storage and
     * continues from its init Runnable or, in test mode or without a context, continues at once.
     * The result reaches the callback asynchronously from the init chain, never from this method's
     * return.
     */
    public void initialize(Context ctx, TApiCallback<ISDKApi> callback, VDCMode mode, boolean debug, boolean testMode) {
        // Repeat initialization throws outside test mode; in test mode initialize may run again
        // over existing state.
        if (initialized && !testMode) {
            throw new IllegalStateException("API is already initialized!");
        }
        // A call that arrives while an earlier one is still running returns silently, so only the
        // first caller's callback hears the result.
        if (initializing) {
            return;
        }
        initializing = true;
        // Stores the application context rather than the one given, so an Activity passed in is
        // not kept; a null context is accepted and the later steps that need one are skipped.
        mCtx = ctx != null ? ctx.getApplicationContext() : null;
        this.debugMode = debug;
        // Collection mode and data ownership go back to MANAGED and RVD on every initialize,
        // dropping values set through the setters before.
        this.collectionMode = CollectionMode.MANAGED;
        this.dataManagedBy = DataManagedBy.RVD; //default
        this.vdcMode = mode;
        this.testMode = testMode;
        // Clears the forced inbound-connect flag that forceReconnect sets, so a run never starts
        // with it left on from earlier.
        MobileAuthenticator.DEV_FORCE_INBOUND_CONNECT_TO_DEVICE = false;

        if (mCtx != null && !testMode) {
            forceDebugMode = SharedPreferenceUtils.getBool(mCtx, "pref_force_debug_mode");
            if(forceDebugMode) {
                Log.d(TAG, "DEV_FORCE_DEBUG_MODE");
            }
        }

        logger = MobileLogger.INSTANCE;
        // MobileLogger is a process singleton, so it is set up only once, while the level is
        // reapplied on every call: TRACE when debug or forced debug is on, INFO otherwise.
        if(!logger.isInited()) {
            logger.init(mCtx, testMode);
        }
        if(isDebugMode()) {
            logger.setLogLevel(LogLevel.TRACE);
        } else {
            logger.setLogLevel(LogLevel.INFO);
        }

        // Log persistence is always on in test mode; otherwise the pref_logs_enabled preference
        // decides, defaulting to true when absent.
        logger.getLogRepository().setLoggingEnabled(testMode || SharedPreferenceUtils.getBool(mCtx, "pref_logs_enabled", true));

        // Paper has to be given a context before any of its storage is used.
        Paper.init(mCtx);

        // Realm compaction runs before storage.init, and the remaining setup starts only from the
        // Runnable once storage reports ready, so nothing after this point runs before the
        // database is open.
        if (!testMode && mCtx != null) {
            // init storage, then init additional dependencies
            storage = new ThreadSafeLocalStorage(mCtx);
            ThreadSafeLocalStorage.compactRealm();
            storage.init(new Runnable() {
                @Override
                public void run() {
                    initializeAdditionalDepedencies(callback);
                }
            });
        } else {
            // no storage, initialize additional dependencies right away
            initializeAdditionalDepedencies(callback);
        }
    }

    /**
     * Second half of initialize: logs the SDK version and system info, creates the event
     * dispatcher and the two notificators bound to it, trims old logs, sets the force-new-token
     * flag outside test mode and starts the service discovery chain with a new ServiceDiscovery.
     */
    private void initializeAdditionalDepedencies(TApiCallback<ISDKApi> callback) {
        MobileLogger.i(TAG, "Started. SdkVersion: "+getSdkVersion() + "; debug: " + this.debugMode + "; " +getSdkConfigurationRepo().getSystemInfo());

        // Calling getNotificationManager here creates the dispatcher and subscribes INSTANCE
        // before either notificator is built on it.
        EventDispatcher notifCtrl = getNotificationManager();

        btStateNotificator = BluetoothStateNotificator.create(mCtx, notifCtrl);
        internetStateNotificator = new NetworkStateNotificator(mCtx, notifCtrl);

        logger.maybeDeleteOldLogs();

        if (!testMode && mCtx != null) {
        }
        if (!testMode && mCtx != null) {
            AbstractSession.setForceNewToken();
        }
        // A new ServiceDiscovery on each initialize; the dev flag is copied to it only when true
        // and is never reset from here.
        serviceDiscovery = new ServiceDiscovery();
        if(SDKApi.DEV_TEST_DONOT_USE_SD) {
            ServiceDiscovery.DEV_DONOT_USE_SD = true;
        }
        initializeServiceDiscovery(callback);
    }

    /**
     * Init chain: service discovery, then dongle units, then live item types, then the data router
     * and data telegram transmitters. Each step starts only on the previous step's success, and any failure goes to
     * tryToRetryInitializeServiceDiscovery().
     */
    private void initializeServiceDiscovery(final TApiCallback<ISDKApi> callback) {
        // A retry arriving after initialization completed stops here instead of rebuilding the
        // holders of a running SDK.
        if (initialized) {
             return;
        }

        serviceDiscovery.maybeInit(new TApiCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean obj) {
                obdDongleUnitsHolder = new ObdDongleUnitsHolder();
                obdDongleUnitsHolder.initialize(mCtx, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        obdDongleLiveItemTypeHolder = new ObdDongleLiveItemTypeHolder();
                        obdDongleLiveItemTypeHolder.initialize(mCtx, new TApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void obj) {
                                // The data router and data telegram transmitters start before
                                // initialized is set, so they run by the time the caller's
                                // onSuccess runs.
                                initDataRouterTransmission();
                                initDataTelegramTransmission();
                                // Both flags change before the callback, so the caller, and
                                // postNotification, already see an initialized SDK inside
                                // onSuccess.
                                initialized = true;
                                initializing = false;

                                // A null callback is allowed; the chain still completes and starts
                                // the notificators.
                                if (callback != null) {
                                    callback.onSuccess(SDKApi.this);
                                }

                                // Notificators start only outside test mode and only after the
                                // caller's callback has returned; postCurrentState then publishes
                                // the current Bluetooth state.
                                if(!testMode) {
                                    btStateNotificator.onStart();
                                    internetStateNotificator.onStart();
                                    btStateNotificator.postCurrentState();
                                }
                            }

                            // Both transmitter callbacks only log; delivery outcomes are not
                            // passed on to API callers from here.
                            private void initDataTelegramTransmission() {
                                dataTelegramTransmissionScheduler = new DataTelegramTransmissionSchedulerImpl(new TApiCallback<DataTelegram>() {
                                    @Override
                                    public void onSuccess(DataTelegram obj) {
                                        MobileLogger.d(TAG, "Data telegram transmitter sent data:" + obj);
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        MobileLogger.d(TAG, "Data telegram transmitter error occurred:" + th);
                                    }
                                });
                                dataTelegramTransmissionScheduler.start();

                            }

                            private void initDataRouterTransmission() {
                                dataRouterTransmissionScheduler = new DataRouterTransmissionSchedulerImpl(new TApiCallback<VehicleData>() {
                                    @Override
                                    public void onSuccess(VehicleData obj) {
                                        MobileLogger.d(TAG, "Data router transmitter sent data:" + obj);
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        MobileLogger.d(TAG, "Data router transmitter error occurred:" + th);
                                    }
                                });
                                dataRouterTransmissionScheduler.start();
                            }

                            @Override
                            public void onError(Throwable th) {
                                MobileLogger.i(TAG, "Error during ObdDongleLiveItemType initialization", th);
                                tryToRetryInitializeServiceDiscovery(callback, th);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.i(TAG, "Error during ObdDongleUnits initialization", th);
                        tryToRetryInitializeServiceDiscovery(callback, th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.i(TAG, "Error during ServiceDiscovery initialization", th);
                tryToRetryInitializeServiceDiscovery(callback, th);
            }
        });
    }

    /**
     * Retries only when the error is a NetworkError of type NO_INTERNET_CONNECTION: it sleeps one
     * second on the thread that delivered the error, then restarts the chain from service
     * discovery, with no limit on attempts. Any other error, including other network error types,
     * ends initialization and goes to the callback.
     */
    private void tryToRetryInitializeServiceDiscovery(TApiCallback<ISDKApi> callback, Throwable th) {
        boolean retryIfNoInternectConnection = th != null && th instanceof SDKExceptionCategory.NetworkError
                && ((SDKExceptionCategory.NetworkError) th).type == SDKExceptionCategory.NetworkErrorType.NO_INTERNET_CONNECTION;

        if (retryIfNoInternectConnection) {
            //Try to retry initialize ServiceDiscovery after 1 second
            MobileLogger.d(TAG, "ServiceDiscovery initialization interrupted because of NO INTERNET CONNECTION, retrying in 1 second.");

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }

            // Restarts from service discovery rather than initializeAdditionalDepedencies, so the
            // dispatcher and notificators built earlier are kept and the holders are rebuilt on
            // success.
            initializeServiceDiscovery(callback);

        } else {

            // initialized stays false, so clearing initializing lets a later initialize try again
            // from the start.
            initializing = false;

            if (callback != null) {
                callback.onError(th);
            }
        }
    }

    /**
     * Null until the init chain has passed its units step.
     */
    public ObdDongleUnitsHolder getObdDongleUnitsHolder() {
        return obdDongleUnitsHolder;
    }

    public ObdDongleLiveItemTypeHolder getObdDongleLiveItemTypeHolder() {
        return obdDongleLiveItemTypeHolder;
    }

    /**
     * Read from shared preferences on each call; with no stored value it returns 1048576 bytes (1
     * MiB). It uses the stored context, so it needs initialize to have run and onDestroy not to
     * have.
     */
    @Override
    public int getBufferSize() {
        return SharedPreferenceUtils.getInt(INSTANCE.getContext(), "DataRouterTransmitterBufferSize", 1048576);
    }

    @Override
    public void setBufferSize(int bufferSizeInBytes) {
        SharedPreferenceUtils.setInt(INSTANCE.getContext(), "DataRouterTransmitterBufferSize", bufferSizeInBytes);
    }

    /**
     * Same pattern under its own key; the default of 262144 bytes is 256 KiB.
     */
    @Override
    public int getPackageSize() {
        return SharedPreferenceUtils.getInt(INSTANCE.getContext(), "PACKAGE_SIZE_IN_BYTES_KEY", 262144);
    }

    @Override
    public void setPackageSize(int packageSizeInBytes) {
        SharedPreferenceUtils.setInt(INSTANCE.getContext(), "PACKAGE_SIZE_IN_BYTES_KEY", packageSizeInBytes);
    }

    public Context getContext() {
        return mCtx;
    }

    /**
     * serviceDiscovery exists only once initialize has reached initializeAdditionalDepedencies, so
     * this needs that step first.
     */
    public ServiceDiscoveryEntity getServiceDiscoveryModel() {
        return serviceDiscovery.getModel();
    }

    /**
     * Null in test mode, without a context and after onDestroy.
     */
    @Nullable
    public ThreadSafeLocalStorage getStorage() {
        return storage;
    }

    /**
     * Runs the authenticator's connectAndDoAuth unless one is already pending. On success it
     * handles stored missed samples and then uploads logs unless a binding is active; on failure
     * it turns the error into an event for listeners: a pairing problem, a missing application
     * choice or a generic authentication error.
     */
    private void maybeConnectAndDoAuth() {
        MobileLogger.d(TAG, "maybeConnectAndDoAuth, isInAuthStage: " + isInAuthStage);
        if (!isInAuthStage) {
            isInAuthStage = true;
            MobileLogger.d(TAG, "connectAndDoAuth");
            getMobileAuthenticator().connectAndDoAuth(new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void obj) {
                    MobileLogger.d(TAG, "start.onSuccess");
                    isInAuthStage = false;

                    // A new handler for each successful authentication; log upload waits until it
                    // reports back, whichever way it ends.
                    new VehicleDataMissedSamplesHandler(new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            if(!getBindingProcessStatus().inProgress) {
                                MobileLogger.INSTANCE.maybeSendLogsToServer();
                            }
                        }

                        @Override
                        public void onError(Throwable th) {
                            // Network failures are expected while offline, so only other errors
                            // are logged; logs are still sent afterwards when no binding is
                            // active.
                            if(!ErrorHelper.isNetworkIssue(th)) {
                                MobileLogger.i(TAG, "Error while handling missed samples: " + th.getMessage(), th);
                            }
                            if(!getBindingProcessStatus().inProgress) {
                                MobileLogger.INSTANCE.maybeSendLogsToServer();
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(Throwable th) {
                    MobileLogger.w(TAG, "Error during connectAndAuth: " + th.getMessage(), th);
                    isInAuthStage = false;

                    if(th instanceof SDKError) {
                        SDKError sdke = (SDKError)th;

                        switch(sdke.errorType) {
                            // Pairing problem
                            case NO_DONGLE_DEVICES_TO_PAIR:
                            // Both pairing failures reach listeners as AUTOMATIC_PAIRING_FAILED,
                            // wrapping the original error.
                            case AUTOMATIC_PAIRING_FAILED:
                                postNotification(IEventsInterface.Event.BLUETOOTH_PAIRING_ERROR, SDKExceptionCategory.DongleCommandErrorType.AUTOMATIC_PAIRING_FAILED.wrapSDKError(sdke));
                                break;

                            // No application selected yet
                            case NO_SAVED_APPLICATION:
                                // With no application chosen yet, listeners get the list to choose
                                // from as APPLICATION_AVAILABLE; if fetching it fails for network
                                // reasons they get INTERNET_CONNECTION_REQUIRED, and other
                                // failures are only logged.
                                getAvailableApplications(new TApiCallback<List<ApplicationEntity>>() {
                                    @Override
                                    public void onSuccess(List<ApplicationEntity> obj) {
                                        MobileLogger.d(TAG, "ApplicationList: " + obj);
                                        postNotification(IEventsInterface.Event.APPLICATION_AVAILABLE, obj);
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        MobileLogger.i(TAG, "Error during getting applications", th);
                                        if (ErrorHelper.isNetworkIssue(th)) {
                                            postNotification(IEventsInterface.Event.INTERNET_CONNECTION_REQUIRED);
                                        }
                                    }
                                });
                                break;

                            // Generic problem
                            default:
                                // Any other SDKError, and in the else branch any other throwable,
                                // becomes AUTHENTICATION_ERROR, which onNotification in turn uses
                                // to clear lastStatus_backend.
                                postNotification(IEventsInterface.Event.AUTHENTICATION_ERROR,
                                        SDKExceptionCategory.AuthenticationErrorType.DONGLE.addCauseAndGetSDKException(sdke));
                        }
                    } else {
                        postNotification(IEventsInterface.Event.AUTHENTICATION_ERROR,
                                SDKExceptionCategory.AuthenticationErrorType.DONGLE.addCauseAndGetSDKException(th));
                    }
                }
            });
        }
    }

    public boolean isDebugMode() {
        return debugMode || forceDebugMode;
    }

    /**
     * Changes only the in-memory flag; the stored preference and the log level chosen at
     * initialize stay as they were.
     */
    public void setForceDebugMode(boolean forceDebugMode) {
        this.forceDebugMode = forceDebugMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Tears down in dependency order: cached status and managers first, live readings stopped
     * before their controller is destroyed, then location, sampling, notificators and dispatcher,
     * with logger and storage shut down last. Clearing mCtx and initialized lets initialize run
     * again; fields not touched here, such as the repositories, keep their values.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        lastStatus_license         = null;
        lastStatus_configuration   = false;
        lastStatus_carConnection   = false;
        lastStatus_DongleConnected = false;
        lastStatus_backend         = false;
        lastStatus_carMoving       = false;
        lastLicenseEntity          = null;

        bindingConfigurator     = null;
        firmwareDownloadManager = null;
        firmwareUpdateManager   = null;
        mobileAuthenticator     = null;

        // Has to run while liveReadingsController is still set, because stopAllLiveReadings acts
        // only on an existing controller.
        stopAllLiveReadings();

        if(liveReadingsController != null) {
            liveReadingsController.onDestroy();
            liveReadingsController = null;
        }

        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }

        if (samplingScheduler != null) {
            samplingScheduler.onStop();
            samplingScheduler = null;
        }

        // Notificators are stopped but kept; the next initialize replaces them with new ones.
        if (btStateNotificator != null) {
            btStateNotificator.onStop();
        }

        if (internetStateNotificator != null) {
            internetStateNotificator.onStop();
        }

        if (eventDispatcher != null) {
            eventDispatcher.removeEventListener(this);
            eventDispatcher.unregisterController();
            eventDispatcher = null;
        }

        isInAuthStage = false;
        isCollectingMissedSamples = false;

        if(logger != null) {
            logger.onDestroy();
            logger = null;
        }

        // Shut down without a completion callback.
        if(storage != null) {
            storage.shutDown(null);
            storage = null;
        }

        mCtx = null;
        initialized = false;
    }

    /**
     * Without storage (test mode, no context or after onDestroy) the callback gets false at once;
     * a null callback is allowed.
     */
    public void clearDataBase(@Nullable TCallback<Boolean> callback) {
        if(storage != null) {
            storage.clearDatabase(callback);
        } else if(callback != null) {
            callback.run(false);
        }
    }

    /**
     * Subscribes on a background thread to every event type.
     */
    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener) {
        addNotificationListener(listener, false, IEventsInterface.EventType.ALL);
    }

    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, IEventsInterface.EventType ... types) {
        addNotificationListener(listener, false, types);
    }

    /**
     * mainThread picks between the USER_MAIN and USER_BG subscriber kinds; the call also creates
     * the dispatcher if initialize has not yet done so.
     */
    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, boolean mainThread, IEventsInterface.EventType ... types) {
        getNotificationManager().addEventListener(listener, mainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG, types);
    }

    @Override
    public void removeNotificationListener(@NonNull IEventsInterface.IEventListener listener) {
        getNotificationManager().removeEventListener(listener);
    }

    /**
     * Builds the repository lazily under the enum's lock, so concurrent first calls share one
     * instance. For example, with DEV_TEST_CONFIGURATION_REPO true at the first call, the test
     * repository is built and kept from then on.
     */
    @Override
    public synchronized VDCConfigurationRepository getVDCConfigurationRepo() {
        if (configurationRepo == null) {
            if (DEV_TEST_CONFIGURATION_REPO) {
                configurationRepo = VDCConfigurationRepositoryFactory.createTest(mCtx);
            } else {
                configurationRepo = VDCConfigurationRepositoryFactory.createDefault(mCtx);
            }
        }
        return configurationRepo;
    }

    @Override
    public synchronized SdkConfigurationRepository getSdkConfigurationRepo() {
        if (sdkConfigRepository == null) {
            if (DEV_TEST_SDK_CONFIG_REPO) {
                sdkConfigRepository = SdkConfigRepositoryFactory.createTest(mCtx);
            } else {
                sdkConfigRepository = SdkConfigRepositoryFactory.createDefault(mCtx);
            }
        }
        return sdkConfigRepository;
    }

    /**
     * The test firmware repository is built without a context.
     */
    @Override
    public synchronized FirmwareRepository getFirmwareRepo() {
        if (firmwareRepository == null) {
            if (DEV_TEST_FIRMWARE_REPO) {
                firmwareRepository = FirmwareRepositoryFactory.createTest();
            } else {
                firmwareRepository = FirmwareRepositoryFactory.createDefault(mCtx);
            }
        }
        return firmwareRepository;
    }

    /**
     * No test variant exists here; the default license repository is always built.
     */
    @Override
    public synchronized LicenseRepository getLicenseRepo() {
        if (licenseRepo == null) {
            licenseRepo = LicenseRepositoryFactory.createDefault(mCtx);
        }
        return licenseRepo;
    }

    @Override
    public synchronized VehicleDataRepository getVehicleDataRepo() {
        if (vehicleRepo == null) {
            if (DEV_TEST_VEHICLE_REPO) {
                vehicleRepo = VehicleDataRepositoryFactory.createTest(mCtx);
            } else {
                vehicleRepo = VehicleDataRepositoryFactory.createDefault(mCtx);
            }
        }
        return vehicleRepo;
    }

    /**
     * Built lazily with the stored context. Code that must not create it, such as
     * getDongleConnectionStatus, reads the field instead of calling this.
     */
    public SamplingScheduler getSamplingScheduler() {
        if (samplingScheduler == null) {
            samplingScheduler = new SamplingSchedulerImpl(mCtx);
        }
        return samplingScheduler;
    }

    /**
     * Builds the dispatcher once, registers it unless DEV_DONT_REGISTER_NOTIFS is set, and
     * subscribes INSTANCE as the SDK subscriber so onNotification receives events alongside user
     * listeners.
     */
    public synchronized EventDispatcher getNotificationManager() {
        if (eventDispatcher == null) {
            eventDispatcher = new EventDispatcher();
            if (!DEV_DONT_REGISTER_NOTIFS) {
                eventDispatcher.registerController();
            }
            eventDispatcher.addEventListener(this, EventDispatcher.Subscriber.SDK);
        }

        return eventDispatcher;
    }

    public void postNotification(IEventsInterface.Event event) {
        postNotification(event, null);
    }

    /**
     * Events posted before initialized is true are dropped with only a warning. A
     * StackOverflowError from a chain of listeners that post further events is caught, and the
     * event is logged as not posted.
     */
    public void postNotification(IEventsInterface.Event event, Object obj) {
        if (isInitialized()) {
            try {
                getNotificationManager().postEvent(event, obj);
            } catch (StackOverflowError e) {
                Log.e(TAG, "Stack Overflow. Cannot post"+event);
            }
        } else {
            Log.w(TAG, "Posting event when not initialized, " + event);
        }
    }

    /**
     * Every caller, including setDeviceToPair and getBindingProcessStatus, goes through here, so
     * an authenticator exists after the call even right after onDestroy.
     */
    public MobileAuthenticator getMobileAuthenticator() {
        if (mobileAuthenticator == null) {
            mobileAuthenticator = new MobileAuthenticator(mCtx);
        }
        return mobileAuthenticator;
    }

    public VDCMode getVdcMode() {
        return vdcMode;
    }

    @Override
    public CollectionMode getCollectionMode() {
        return collectionMode;
    }

    public void setCollectionMode(CollectionMode collectionMode) {
        this.collectionMode = collectionMode;
    }

    /**
     * Return the schedulers started by the init chain, or null until it has finished.
     */
    public synchronized DataTelegramTransmissionScheduler getDataTelegramTransmissionScheduler() {
        return dataTelegramTransmissionScheduler;
    }

    public synchronized DataRouterTransmissionScheduler getDataRouterTransmissionScheduler() {
        return dataRouterTransmissionScheduler;
    }

    /**
     * Builds the controller with the modes current at first use; later mode changes do not rebuild
     * it.
     */
    public synchronized LiveReadingsController getLiveReadingsController() {
        if(liveReadingsController == null) {
            liveReadingsController = new LiveReadingsControllerImpl(mCtx, this, vdcMode, collectionMode);
        }
        return liveReadingsController;
    }

    /**
     * Posts BINDING_CAN_BE_RESUMED only when getBindingProcessStatus reports paused, which needs
     * no held binding, a stored binding step for the same VIN and device serial, and that step's
     * requirements met for the current network and dongle state.
     */
    private void maybePostNotificationBindingCanBeResumed() {
        boolean bindingCanBeResumed = SDKApi.INSTANCE.getBindingProcessStatus().state == BindingProcessStatus.State.paused;
        if(bindingCanBeResumed) {
            SDKApi.INSTANCE.postNotification(IEventsInterface.Event.BINDING_CAN_BE_RESUMED);
        }
    }

    /**
     * Keeps the cached status flags in step with events and reacts to connectivity, binding and
     * firmware events. It also receives events that INSTANCE posts itself, such as
     * AUTHENTICATION_FAILURE from the NETWORK_UNAVAILABLE branch.
     */
    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        switch (event) {
            case LICENSE_VALID:
                lastStatus_license = true;
                break;
            case LICENSE_INVALID:
                lastStatus_license = false;
                break;
            case LICENSE_UNVERIFIABLE:
                lastStatus_license = null;
                break;
            case LICENSE_RECEIVED:
                // Expects a LicenseEntity payload; getLicenseStatus attaches it to its result.
                lastLicenseEntity = (LicenseEntity) msg;
                break;
            case CAR_CONNECTED:
                lastStatus_carConnection = true;
                break;
            case CAR_MOVING:
                // The payload is unboxed to boolean, so CAR_MOVING must carry a non-null Boolean;
                // a false value also starts the car-stopped handling.
                lastStatus_carMoving = (boolean) msg;
                if(!lastStatus_carMoving) {
                    onCarStopped();
                }
                break;
            case DONGLE_STATE_CONNECTED:
                lastStatus_DongleConnected = true;
                break;
            case DONGLE_STATE_DISCONNECTED:
                // Losing the dongle also drops the car connection flag.
                lastStatus_DongleConnected = false;
                lastStatus_carConnection   = false;
                break;
            case CAR_DISCONNECTED:
                maybePostNotificationBindingCanBeResumed();
                lastStatus_carConnection = false;
                break;
            case DONGLE_CONFIGURED:
                lastStatus_configuration = true;
                break;
            case DONGLE_NOT_CONFIGURED:
                lastStatus_configuration = false;
                break;
            case AUTHENTICATION_SUCCESS:
                lastStatus_backend = true;
                break;
            case AUTHENTICATION_FAILURE:
                // Both failure kinds clear the backend flag.
                case AUTHENTICATION_ERROR:
                lastStatus_backend = false;
                break;
            case NETWORK_AVAILABLE:
                maybePostNotificationBindingCanBeResumed();

                MobileLogger.d(TAG, "NETWORK_AVAILABLE");
                // Authentication is skipped while any firmware update phase is active, including a
                // finished download waiting for installation. If service discovery is not
                // initialized it is tried again first, and authentication follows whether that
                // attempt succeeds or fails.
                if(!isFirmwareUpdate()) {
                    if(serviceDiscovery.isInitialized()) {
                        maybeConnectAndDoAuth();
                    } else {
                        serviceDiscovery.maybeInit(new TApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean obj) {
                                maybeConnectAndDoAuth();
                            }

                            @Override
                            public void onError(Throwable th) {
                                maybeConnectAndDoAuth();
                            }
                        });
                    }
                } else {
                    MobileLogger.d(TAG, "FW_U, skipping auth");
                }
                break;
            case NETWORK_UNAVAILABLE:
                MobileLogger.d(TAG, "NETWORK_UNAVAILABLE");
                // Only the change from true to false posts AUTHENTICATION_FAILURE; that event
                // comes back through this method and just clears the already false flag, so it
                // does not loop.
                if(lastStatus_backend) {
                    lastStatus_backend = false;
                    postNotification(IEventsInterface.Event.AUTHENTICATION_FAILURE);
                }
                break;
            case BLUETOOTH_ON:
                MobileLogger.d(TAG, "BT_ON");
                // With Bluetooth back on, authentication is attempted only when the sampling
                // scheduler is not already connected to the dongle.
                if (!getDongleConnectionStatus()) {
                    maybeConnectAndDoAuth();
                }
                break;
            case BLUETOOTH_OFF:
                MobileLogger.d(TAG, "BT_OFF");
                break;
            case BINDING_ERROR:
            case BINDING_STOPPED:
            case BINDING_NOT_NEEDED:
                bindingConfigurator = null;
                break;
            case BINDING_FINISHED:
                // After a finished binding, a connected dongle has the authenticator's
                // post-connection step run again.
                bindingConfigurator = null;
                if (SDKApi.INSTANCE.getDongleConnectionStatus()) {
                    SDKApi.INSTANCE.getMobileAuthenticator().afterDongleConnected();
                }
                break;
            case FIRMWARE_INSTALLATION_ERROR:
                // Drops the installation manager, so getFirmwareUpdateProcessStatus no longer
                // reports the installation phase.
                firmwareUpdateManager = null;
                break;
        }
    }

    @Override
    public boolean getBluetoothStatus() {
        return btStateNotificator != null && btStateNotificator.isBluetoothOn();
    }

    /**
     * False when the sampling scheduler was never created; this getter does not create it.
     */
    @Override
    public boolean getDongleConnectionStatus() {
        return samplingScheduler != null && samplingScheduler.isConnectedToDevice();
    }

    @Override
    public boolean getNetworkStatus() {
        return internetStateNotificator != null && internetStateNotificator.isNetworkOn();
    }

    @Override
    public boolean getCarConnectionStatus() {
        return lastStatus_carConnection;
    }

    /**
     * Requires both the cached authentication result and a live network, so a lost network reads
     * as disconnected even before NETWORK_UNAVAILABLE has been handled.
     */
    @Override
    public boolean getBackendConnectionStatus() {
        return lastStatus_backend && SDKApi.INSTANCE.getNetworkStatus();
    }

    @Override
    public boolean getConfigurationStatus() {
        return lastStatus_configuration;
    }

    @Override
    @Deprecated
    public Boolean getLicenseStatus() {
        return lastStatus_license;
    }

    /**
     * Maps the three-state flag to UNVERIFIABLE, VALID or INVALID and attaches the last received
     * entity. When unverifiable and asked to refresh, it starts a LicenseChecker in the background
     * but still returns UNVERIFIABLE; the refreshed state is not part of this result.
     */
    @Override
    public LicenseStatus getLicenseStatus(boolean refreshIfUnverifiable) {
        LicenseStatusImpl result = new LicenseStatusImpl();
        if (lastStatus_license == null) {
            result.setState(LicenseStatus.LicenceState.UNVERIFIABLE);

            if(refreshIfUnverifiable) {
                new LicenseChecker(null, false, new TApiCallback<LicenseAndStatus>() {
                    @Override
                    public void onSuccess(LicenseAndStatus licenseAndStatus) {
                        MobileLogger.d(TAG, "License refreshed:" + licenseAndStatus);
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.d(TAG, "License refresh error:" + th.getMessage());
                    }
                }).start();
            }
        } else if (lastStatus_license) {
            result.setState(LicenseStatus.LicenceState.VALID);
        } else {
            result.setState(LicenseStatus.LicenceState.INVALID);
        }
        result.setEntity(lastLicenseEntity);
        return result;
    }

    @Override
    public boolean isCarMoving() {
        return lastStatus_carMoving;
    }

    public LicenseEntity getLastLicenseEntity() {
        return lastLicenseEntity;
    }

    /**
     * Deprecated array form of getFirmwareUpdateProcessStatus, laid out as {started, installing,
     * progress} and checked in the order installation, download, cached files, idle.
     */
    @Deprecated
    @Override
    @NonNull
    public Object[] getFirmwareUpdateStatus() {
        MobileLogger.t(TAG, "getFirmwareUpdateStatus");
        Object[] currentStatus;
        if(firmwareUpdateManager != null) {
            // installation is running: started, installing, installation progress
            currentStatus = new Object[]{
                    true, true, firmwareUpdateManager.getProgress()
            };
        } else if(firmwareDownloadManager != null) {
            // download is running: started, not installing, download progress
            currentStatus = new Object[]{
                    true, false, firmwareDownloadManager.getProgress()
            };
        } else if(cachedFirmwareFiles != null) {
            // download completed, nothing else running: started, not installing, progress 1.0 (100%)
            currentStatus = new Object[]{
                    true, false, 1.0f
            };
        } else {
            // nothing is in progress: not started, not installing, progress 0.0
            currentStatus = new Object[]{
                    false, false, 0.0f
            };
        }
        MobileLogger.t(TAG, "current FW u status: "+Arrays.toString(currentStatus));
        return currentStatus;
    }

    /**
     * Same priority as the array form: a running installation wins over a running download, which
     * wins over cached files. Idle and finished download both report the download phase and are
     * told apart by isStarted and a progress of 0.0 versus 1.0.
     */
    @Override
    @NonNull
    public FirmwareUpdateProcessStatus getFirmwareUpdateProcessStatus() {
        MobileLogger.t(TAG, "getFirmwareUpdateProcessStatus");

        FirmwareUpdateProcessStatus firmwareUpdateProcessStatus = new FirmwareUpdateProcessStatus();

        if(firmwareUpdateManager != null) {
            // Update is running
            firmwareUpdateProcessStatus.isStarted = true;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateProcessStatus.FirmwareUpdatePhase.FIRMWARE_INSTALLATION;
            firmwareUpdateProcessStatus.progress = firmwareUpdateManager.getProgress();
        } else if(firmwareDownloadManager != null) {
            // download is running
            firmwareUpdateProcessStatus.isStarted = true;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateProcessStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = firmwareDownloadManager.getProgress();
        } else if(cachedFirmwareFiles != null) {
            // download completed, nothing else running: next step - waiting for firmware installation start
            firmwareUpdateProcessStatus.isStarted = true;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateProcessStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = 1.0f;
        } else {
            // nothing is in progress
            firmwareUpdateProcessStatus.isStarted = false;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateProcessStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = 0.0f;
        }
        return firmwareUpdateProcessStatus;
    }

    /**
     * True in every phase but idle, so downloaded but not yet installed firmware also counts as an
     * update in progress.
     */
    private boolean isFirmwareUpdate() {
        return getFirmwareUpdateProcessStatus().isStarted;
    }

    public boolean isFirmwareInstallationInProgress() {
        return firmwareUpdateManager != null;
    }

    /**
     * Deprecated array form {inProgress, progress}; {false, 0.0f} when no binding is held.
     */
    @Override
    @Deprecated
    @NonNull
    public Object[] getBindingStatus() {
        if(bindingConfigurator == null) {
            return new Object[]{
                    false, 0.0f
            };
        }
        return new Object[]{
                true,
                bindingConfigurator.getProgress()
        };
    }

    /**
     * A held configurator means started, with its progress. Otherwise the status is marked paused
     * only when the paired device serial and vehicle VIN are both known, the stored binding
     * configuration matches both, its stored step is neither none nor initial, and
     * areRequirementsSatisfied accepts the current network and dongle flags; if any check fails,
     * the state of a new BindingProcessStatus is kept.
     */
    @Override
    @NonNull
    public BindingProcessStatus getBindingProcessStatus() {
        BindingProcessStatus bindingProcessStatus = new BindingProcessStatus();
        if(bindingConfigurator != null) {
            bindingProcessStatus.inProgress = true;
            bindingProcessStatus.progress = bindingConfigurator.getProgress();
            bindingProcessStatus.state = BindingProcessStatus.State.started;
        } else {
            String deviceSerialNumber = null;
            MobileAuthenticator mobileAuthenticator = getMobileAuthenticator();
            if (mobileAuthenticator != null) {
                DeviceInfo deviceInfo = mobileAuthenticator.getPairedDevice();
                if(deviceInfo != null) {
                    deviceSerialNumber = deviceInfo.sn;
                }
            }

            String vehicleVin = null;
            if(getVehicleDataRepo() != null) {
                vehicleVin = getVehicleDataRepo().getPairedVehicleVin();
            }

            boolean haveVinAndSerialNumber = !TextUtils.isEmpty(deviceSerialNumber) && !TextUtils.isEmpty(vehicleVin);
            if(haveVinAndSerialNumber) {
                // Is there any unfinished binding
                BindingConfigurationEntity bindingConfiguration = BindingConfigurationEntity.read();
                // TextUtils.equals treats two nulls as equal, but the isEmpty checks above already
                // rule out a missing VIN or serial on the live side.
                boolean sameVinAndSerialNumber = TextUtils.equals(vehicleVin, bindingConfiguration.getVin())
                        && TextUtils.equals(bindingConfiguration.getDeviceSerialNumber(), deviceSerialNumber);
                if(sameVinAndSerialNumber) {
                    DiagnosticsConfigurationManager.BindingStep continueStep = bindingConfiguration.getStartedBindingStep();
                    boolean bindingWasPaused = continueStep != DiagnosticsConfigurationManager.BindingStep.none
                            && continueStep != DiagnosticsConfigurationManager.BindingStep.initial;
                    if(bindingWasPaused) {
                        // Are requirements for this step satisfied
                        boolean isConnectedToDongle = getDongleConnectionStatus();
                        boolean isNetworkAvailable = getNetworkStatus();
                        boolean areRequirementsSatisfied = continueStep.requirements.areRequirementsSatisfied(isNetworkAvailable, isConnectedToDongle);
                        if(areRequirementsSatisfied) {
                            bindingProcessStatus.state = BindingProcessStatus.State.paused;
                        }
                    }
                }
            }
        }

        return bindingProcessStatus;
    }

    public boolean isBindingInProgress() {
        return bindingConfigurator != null;
    }

    /**
     * The IntRange of at least 175 is checked by lint only; the value reaches the controller
     * unchanged, and the controller is created on first use.
     */
    @Override
    public void startLiveReading(@NonNull DonglePID id, @IntRange(from=175L) int interval){
        getLiveReadingsController().startLiveReading(id, interval);
    }

    @Override
    public void sampleLiveReading(@NonNull DonglePID id, @NonNull TApiCallback<LiveReadingSample> callback) {
        getLiveReadingsController().sampleLiveReading(id, callback);
    }

    @Override
    public void stopLiveReading(@NonNull DonglePID id) {
        getLiveReadingsController().stopLiveReading(id);
    }

    /**
     * Acts only in LOCALLY_SCHEDULED mode and only on an existing controller; it never creates
     * one.
     */
    @Override
    public void stopAllLiveReadings() {
        if(liveReadingsController != null && vdcMode == VDCMode.LOCALLY_SCHEDULED) {
            liveReadingsController.stopAllLiveReadings();
        }
    }

    @Override
    @Deprecated
    public void requestDTC(@NonNull TApiCallback<InterpretedDTCData> callback) {
        // Each request runs its own interpreter instance, as does getDTCReadings below.
        new DTCInterpreter(callback).start();
    }

    @Override
    public void getDTCReadings(@NonNull TApiCallback<DTCItem> callback) {
        new DTCItemInterpreter(callback).start();
    }

    /**
     * Fails through the callback when the SDK is not initialized, or with a NullPointerException
     * when no telegram scheduler exists; otherwise the scheduler's current transmitter sends to
     * the given URL.
     */
    public void sendDataTelegram(URL url, TApiCallback<DataTelegram> callback) throws MalformedURLException {
        MobileLogger.d(TAG, "sendDataTelegram");
        SDKException ex = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK);
        if(ex != null) {
            callback.onError(ex);
            return;
        }
        DataTelegramTransmissionScheduler scheduler = getDataTelegramTransmissionScheduler();
        if(scheduler != null) {
            scheduler.getCurrentTransmitter().tryToSendData(callback, url);
        } else {
            callback.onError(new NullPointerException());
        }
    }

    /**
     * Same flow as sendDataTelegram, for vehicle data through the data router scheduler.
     */
    public void sendVehicleData(URL url, TApiCallback<VehicleData> callback) throws MalformedURLException {
        MobileLogger.d(TAG, "sendDataTelegram");
        SDKException ex = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK);
        if(ex != null) {
            callback.onError(ex);
            return;
        }
        DataRouterTransmissionScheduler scheduler = getDataRouterTransmissionScheduler();
        if(scheduler != null) {
            scheduler.getCurrentTransmitter().tryToSendData(callback, url);
        } else {
            callback.onError(new NullPointerException());
        }
    }

    /**
     * Reapplies the data router scheduler with its current URL and the new size; the scheduler
     * must exist, so the init chain must have finished.
     */
    @Override
    public void configureVehicleDataBufferSize(Integer size, TApiCallback<Void> callback) {
        MobileLogger.t(TAG, "configureVehicleDataBufferSize");
        getDataRouterTransmissionScheduler().configureBufferSizeAndStart(callback, getDataRouterTransmissionScheduler().getCurrentURL(), size);
    }

    /**
     * Same as configureVehicleDataBufferSize, for the data telegram scheduler.
     */
    public void configureDataTelegramBufferSize(Integer size, TApiCallback<Void> callback) {
        MobileLogger.t(TAG, "configureDataTelegramBufferSize");
        getDataTelegramTransmissionScheduler().configureBufferSizeAndStart(callback, getDataTelegramTransmissionScheduler().getCurrentURL(), size);
    }

    /**
     * Starts with all warnings skipped and without forced rebinding.
     */
    @Override
    public void startBindingProcess() {
        startBindingProcess(true, false);
    }

    @Override
    public void resumeBindingProcess() {
        resumeBindingProcess(false);
    }

    /**
     * Unlike startBindingProcess, a running binding is stopped and replaced rather than refused;
     * the new configurator never forces rebinding.
     */
    @Override
    public void resumeBindingProcess(boolean skipAllWarnings) {
        stopBindingProcess();
        bindingConfigurator = new DiagnosticsConfigurationManagerImpl(mCtx, skipAllWarnings, false);
        bindingConfigurator.maybeResumeBinding();
    }

    @Override
    public void startBindingProcess(boolean skipAllWarnings) {
        startBindingProcess(skipAllWarnings, false);
    }

    public void startBindingProcess(boolean skipAllWarnings, boolean forceRebinding) {
        // A second start while one is held is refused with a BINDING_IN_PROGRESS_ALREADY error
        // event, and the running binding is left alone.
        if(bindingConfigurator != null) {
            MobileLogger.i(TAG, "Binding already started");
            SDKApi.INSTANCE.postNotification(IEventsInterface.Event.BINDING_ERROR, SDKExceptionCategory.DongleBindingErrorType.BINDING_IN_PROGRESS_ALREADY.getSDKException());
            return;
        }
        stopBindingProcess();
        bindingConfigurator = new DiagnosticsConfigurationManagerImpl(mCtx, skipAllWarnings, forceRebinding);
        bindingConfigurator.maybeStartBinding();
    }

    /**
     * Same as startBindingProcess, but with forced rebinding.
     */
    @Override
    public void forceBindingProcess(boolean skipAllWarnings) {
        startBindingProcess(skipAllWarnings, true);
    }

    @Override
    public void recoverWarning(BindingProcessStatus.BindingWarning bindingWarning, Boolean skipWarning) {
        // Ignored when no binding is held.
        if(bindingConfigurator != null) {
            bindingConfigurator.recoverWarningFromUser(bindingWarning, skipWarning);
        }
    }

    private void stopBindingProcess(){
        if(bindingConfigurator != null) {
            bindingConfigurator.stopBinding();
        }
        bindingConfigurator = null;
    }

    @Override
    public void answerBindingUserInput(@NonNull EBindingQuestionType questionId, @Nullable String answer) {
        // Ignored when no binding is held.
        if(bindingConfigurator != null) {
            bindingConfigurator.onUserAnswerBindingInput(questionId, answer);
        }
    }

    @Override
    public void getAvailableApplications(@NonNull TApiCallback<List<ApplicationEntity>> callback) {
        getSdkConfigurationRepo().getAvailableApplications(callback);
    }

    /**
     * The second callback value is the UUID of the cached selected application, or null when none
     * is cached.
     */
    @Override
    public void getAvailableApplications(@NonNull T2ApiCallback<List<ApplicationEntity>, String> callback) {
        getSdkConfigurationRepo().getAvailableApplications(new TApiCallback<List<ApplicationEntity>>() {
            @Override
            public void onSuccess(List<ApplicationEntity> obj) {
                ApplicationEntity entity = getSdkConfigurationRepo().getApplicationFromCache();
                String uuid = null;
                if(entity != null) {
                    uuid = entity.getUuid();
                }
                callback.onSuccess(obj, uuid);
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    /**
     * Needs a saved paired device with a serial number. After saving, it reconnects and
     * re-authenticates; the caller gets success in both reconnection outcomes, and only a save
     * failure reaches onError. The license-change flag for live readings is set only when
     * reconnection succeeds.
     */
    @Override
    public void saveSelectedApplication(@NonNull ApplicationEntity application, @NonNull TApiCallback<Void> callback) {
        MobileLogger.t(TAG, "saveSelectedApplication: "+application);

        // Uses the device saved in the vehicle repository, not a live query.
        DeviceInfo pairedDevice = getVehicleDataRepo().getSavedPairedDevice();
        if(pairedDevice!= null && !Utils.isNullOrEmpty(pairedDevice.sn)) {
            getSdkConfigurationRepo().saveSelectedApplication(application, pairedDevice.sn, null, new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void obj) {
                    MobileLogger.d(TAG, "Trying to reconnect to device and do auth after application change...");
                    getMobileAuthenticator().connectAndDoAuth(new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            MobileLogger.d(TAG, "maybeConnectAndDoAuth, success");
                            LiveReadingsControllerImpl.setLicenseIsChanged(true);
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(Throwable th) {
                            MobileLogger.i(TAG, "maybeConnectAndDoAuth, error: " + th.getMessage());
                            callback.onSuccess(null);
                        }
                    });
                }

                @Override
                public void onError(Throwable th) {
                    callback.onError(th);
                }
            });
        } else {
            // Without a paired serial the call fails at once with NO_PAIRED_DEVICE wrapping
            // NOT_PAIRED_WITH_DEVICE.
            callback.onError(SDKExceptionCategory.DongleCommandErrorType.NO_PAIRED_DEVICE.wrapSDKError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE)));
        }
    }

    @Override
    public void getAvailableLiveReading(@NonNull TApiCallback<Map<DonglePID, Boolean>> callback) {
        getLiveReadingsController().getAvailableLiveReading(callback);
    }

    @Override
    public void logABug(String description) {
        MobileLogger.w(TAG, description);
    }

    /**
     * Runs at most one download at a time. On success the file map is cached, then the phone
     * battery and, through the vehicleRepo field, which must already have been built, the vehicle
     * battery are checked, each result posted as UPDATE_VERIFICATION_RESULT. The checks do not
     * gate installation: the map is cached before them, so startFirmwareInstallation accepts it
     * whatever they report.
     */
    @Override
    public void startDownloadUpdate() {
        MobileLogger.t(TAG, "startDownloadUpdate");
        if(firmwareDownloadManager != null) {
            MobileLogger.i(TAG, "Firmware download already in progress.");
            return;
        }
        firmwareDownloadManager = new FirmwareDownloadManager(new TApiCallback<Map<EFirmwareType, String>>() {
            @Override
            public void onSuccess(Map<EFirmwareType, String> obj) {
                firmwareDownloadManager = null;
                // A null map is only logged, and cachedFirmwareFiles keeps its earlier value.
                if (obj == null) {
                    MobileLogger.w(TAG, "Empty firmware images");
                } else {
                    cachedFirmwareFiles = obj;

                    // STEP 1 -> Check mobile battery
                    if (!AndroidUtils.isBatteryLevelOk(mCtx, 50, 20)) {
                        postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.LOW_MOBILE_BATTERY);
                        if (sendVerificationErrors) {
                            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR,
                                    SDKExceptionCategory.FirmwareVerificationResultErrorType.PHONE_BATTERY_TOO_LOW_ERROR.getSDKException());
                        }
                    } else {
                        // STEP 2 -> Check car battery
                        vehicleRepo.getBatteryLevel(new TApiCallback<Float>() {
                            @Override
                            public void onSuccess(Float vehBatteryLv) {
                                // Three bands: above 13.0 is OK, 12.0 to 13.0 inclusive is the
                                // grey-area warning, and anything lower is low. For example 13.0
                                // itself gives the warning and 11.9 gives LOW_CAR_BATTERY.
                                if (vehBatteryLv > 13.0F) {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.OK);
                                } else if (vehBatteryLv >= 12.0F && vehBatteryLv <= 13.0F) {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.OK_VOLTAGE_GREY_AREA_WARNING);
                                    if (sendVerificationErrors) {
                                        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR,
                                                SDKExceptionCategory.FirmwareVerificationResultErrorType.CAR_BATTERY_IS_MEDIUM_WARNING.getSDKException());
                                    }
                                } else {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.LOW_CAR_BATTERY);
                                    if (sendVerificationErrors) {
                                        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR,
                                                SDKExceptionCategory.FirmwareVerificationResultErrorType.CAR_BATTERY_TOO_LOW_ERROR.getSDKException());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable th) {
                                // A failed reading only logs, so listeners get no verification
                                // result in that case.
                                MobileLogger.w(TAG, "Error during checking battery voltage: " + th.getMessage(), th);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.w(TAG, "Error during download firmware images: "+th.getMessage(), th);
                postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_ERROR, th);
                firmwareDownloadManager = null;
            }
        });
        // start runs after the field is assigned, so the in-progress guard above sees the manager
        // for the whole download.
        firmwareDownloadManager.start();
    }

    /**
     * Needs a finished download. The APP image is always read; the PBL and SBL images are used
     * only when both are present, otherwise the app-only update runs. Success and failure both end
     * in afterFirmwareUpdate, while an exception during reading or starting posts
     * FIRMWARE_INSTALLATION_ERROR and clears the manager, keeping the cached files.
     */
    @Override
    public void startFirmwareInstallation() {
        if(cachedFirmwareFiles == null) {
            MobileLogger.i(TAG, "Empty cached firmware files, start firmware download first.");
            return;
        }

        if(firmwareUpdateManager != null) {
            MobileLogger.i(TAG, "Firmware installation already in progress.");
            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, SDKExceptionCategory.FirmwareInstallErrorType.FIRMWARE_UPDATE_IN_PROGRESS
                    .getSDKException());
            return;
        }

        try {
            String strApp = cachedFirmwareFiles.get(EFirmwareType.APP);
            byte[] byteaApp = FirmwareUpdateUtils.readAndroidFile(mCtx, strApp);
            firmwareUpdateManager = new FirmwareUpdateManager(mCtx);

            if(cachedFirmwareFiles.get(EFirmwareType.PBL) != null && cachedFirmwareFiles.get(EFirmwareType.SBL) != null) {
                String strPbl = cachedFirmwareFiles.get(EFirmwareType.PBL);
                byte[] byteaPbl = FirmwareUpdateUtils.readAndroidFile(mCtx, strPbl);
                String strSbl = cachedFirmwareFiles.get(EFirmwareType.SBL);
                byte[] byteaSbl = FirmwareUpdateUtils.readAndroidFile(mCtx, strSbl);

                firmwareUpdateManager.updateFirmware(byteaApp, byteaPbl, byteaSbl, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        MobileLogger.d(TAG, "FW_U finished");
                        afterFirmwareUpdate();
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.i(TAG, "Error during FW_U: " + th.getMessage());
                        afterFirmwareUpdate();
                    }
                });
            } else {
                firmwareUpdateManager.updateFirmware(byteaApp, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        MobileLogger.d(TAG, "FW_U finished");
                        afterFirmwareUpdate();
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.i(TAG, "Error during FW_U: " + th.getMessage());
                        afterFirmwareUpdate();
                    }
                });
            }
        } catch (Exception e) {
            MobileLogger.i(TAG, "Error during installing firmware: "+e.getMessage(), e);
            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, e);
            firmwareUpdateManager = null;
        }
    }

    /**
     * Runs after either installation outcome. It deletes each cached image file and then, in the
     * finally block, clears the map and manager whatever happened, so even a failed installation
     * needs a new download. If the dongle is still connected, the authenticator's post-connection
     * step runs again.
     */
    private void afterFirmwareUpdate() {
        MobileLogger.t(TAG, "afterFirmwareUpdate");
        try {
            if(cachedFirmwareFiles != null && cachedFirmwareFiles.size() > 0) {
                if(mCtx != null) {
                    for(EFirmwareType type : cachedFirmwareFiles.keySet()) {
                        String strFileName = cachedFirmwareFiles.get(type);
                        if(Utils.isNotEmpty(strFileName)) {
                            MobileLogger.d(TAG, "Clearing cache from FW file: " + strFileName +", deleted: "+FirmwareUpdateUtils.deleteAndroidFile(mCtx, strFileName));
                        }
                    }
                } else {
                    MobileLogger.i(TAG, "Trying to delete cached files on empty context.");
                }
            }
        } catch (Exception e) {
            MobileLogger.w(TAG,"Error during cleaning after FW update: "+e.getMessage(),e);
        } finally {
            // Cleared in finally so that even a failed cleanup leaves no cached files or manager,
            // and the status getters return to idle.
            cachedFirmwareFiles = null;
            firmwareUpdateManager = null;

            MobileLogger.d(TAG, "afterFirmwareUpdate, do afterDongleConnected");
            if (SDKApi.INSTANCE.getDongleConnectionStatus()) {
                SDKApi.INSTANCE.getMobileAuthenticator().afterDongleConnected();
            }
        }
    }


    /**
     * Answers from the saved paired device when one exists, and queries the repository only
     * otherwise.
     */
    @Override
    public void getDeviceInfo(@NonNull TApiCallback<DeviceInfo> callback) {
        DeviceInfo deviceInfoFromCache = getVehicleDataRepo().getSavedPairedDevice();
        if(deviceInfoFromCache != null) {
            callback.onSuccess(deviceInfoFromCache);
        } else {
            getVehicleDataRepo().getPairedDevice(callback);
        }
    }

    /**
     * Clears pairing in the repository first, then asks the sampling scheduler's communication
     * service, creating the scheduler if needed, to unpair, and reports its boolean. A null
     * callback is allowed.
     */
    @Override
    public void unpairDevices(@Nullable TApiCallback<Boolean> callback) {
        getVehicleDataRepo().unpairDevices(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                boolean result = getSamplingScheduler().getCommunicationService().unpairDongleDevices();
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.i(TAG, "Error during unpairDevice: " + th.getMessage());
                if(callback != null) {
                    callback.onError(th);
                }
            }
        });
    }

    @Override
    public void setDeviceToPair(@NonNull String deviceAddress)  {
        // Uses the lazy getter, so an authenticator is created if none exists yet.
        getMobileAuthenticator().setDeviceToPair(deviceAddress);
    }

    @Override
    public void setDeviceToConnect(@NonNull String deviceAddress)  {
        getMobileAuthenticator().setDeviceToConnect(deviceAddress);
    }

    @Override
    @Deprecated
    public void getConfiguredVehicleInfo(@NonNull TApiCallback<VehicleInfo> callback)  {
        getVDCConfigurationRepo().getVehicleInfo(callback);
    }

    @Override
    public void getVehicleInfo(@NonNull TApiCallback<VehicleInfo> callback)  {
        getVDCConfigurationRepo().getVehicleInfo(callback);
    }

    /**
     * Fixed version string, also written to the log when initialization starts.
     */
    @Override
    @NonNull
    public String getSdkVersion() {
        return "1.6.0 (1600)";
    }

    @Override
    @Deprecated
    public void getVehicleVin(@NonNull TApiCallback<String> callback)  {
        getVin(callback);
    }

    @Override
    public void getVin(@NonNull TApiCallback<String> callback) {
        getVehicleDataRepo().getVehicleVin(callback);
    }

    @Override
    public void getAboutInfo(@NonNull TApiCallback<AboutInfo> callback) {
        MobileLogger.t(TAG, "getAboutInfos");
        getSdkConfigurationRepo().getAboutInfo(callback);
    }

    /**
     * Skips missed-sample handling while a binding is active; otherwise runs onCarStopRunnable on
     * a new single-thread executor, off the thread that delivered the event.
     */
    private void onCarStopped() {
        MobileLogger.t(TAG, "onCarStopped");
        if(getBindingProcessStatus().inProgress) {
            // Binding process in progress, leave missed samples for binding process
            return;
        }
        Executors.newSingleThreadExecutor().submit(onCarStopRunnable);
    }

    /**
     * Gathers stored missed samples after a car stop. The flag keeps overlapping runs from
     * starting, and every callback path clears it and tells the live-reading controller about the
     * stop. With samples stored and no scheduler working, a transmission scheduler runs first and
     * the controller hears of the stop only once that scheduler reports back.
     */
    private Runnable onCarStopRunnable = new Runnable() {
        @Override
        public void run() {
            MobileLogger.t(TAG, "onCarStopped, isCollectingMissedSamples: " + isCollectingMissedSamples);
            if(!isCollectingMissedSamples) {
                isCollectingMissedSamples = true;
                getVehicleDataRepo().getMissedMDSSamples(new TApiCallback<int[]>() {
                    @Override
                    public void onSuccess(int[] missedSamples) {
                        if(Utils.isNotEmpty(missedSamples)) {
                            // When a transmission scheduler is already working, no second one is
                            // started and the controller is told at once.
                            if (VehicleDataTransmissionScheduler.isWorking()) {
                                isCollectingMissedSamples = false;
                                notifyLiveReadingControllerOfCarStop();
                            } else {
                                // There are some samples on local storage, try to send everything before start collecting (or sending missed samples)
                                new VehicleDataTransmissionScheduler(new TApiCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void obj) {
                                        isCollectingMissedSamples = false;
                                        notifyLiveReadingControllerOfCarStop();
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        isCollectingMissedSamples = false;
                                        notifyLiveReadingControllerOfCarStop();
                                    }
                                }).start();
                            }
                        } else {
                            // No samples, just start working
                            isCollectingMissedSamples = false;
                            notifyLiveReadingControllerOfCarStop();
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.i(TAG, "Error during getting missed samples: "+th.getMessage(), th);
                        isCollectingMissedSamples = false;
                        notifyLiveReadingControllerOfCarStop();
                    }
                });
            }
        }
    };

    /**
     * Does nothing when the live-reading controller was never created.
     */
    private void notifyLiveReadingControllerOfCarStop() {
        if(liveReadingsController != null) {
            liveReadingsController.onCarStopped();
        }
    }

    public DataManagedBy getDataManagedBy() {
        return dataManagedBy;
    }

    public void setDataManagedBy(DataManagedBy dataManagedBy) {
        this.dataManagedBy = dataManagedBy;
    }

    /**
     * Built lazily as a GpsClient; onDestroy destroys and clears it.
     */
    public LocationClient getLocationClient() {
        if(locationClient == null) {
            locationClient = new GpsClient(mCtx);
        }
        return locationClient;
    }

    @Override
    @NonNull
    public EventInterpreter getEventInterpreter() {
        // A new interpreter on every call.
        return new EventInterpreterImpl();
    }

    /**
     * Sets the static forced-inbound flag for one connectAndDoAuth run and calls the authenticator
     * directly, so the isInAuthStage guard of maybeConnectAndDoAuth is neither checked nor set.
     */
    public void forceReconnect(TApiCallback<Void> callback) {
        // After the callback is called, the flag must always be set back to false
        MobileAuthenticator.DEV_FORCE_INBOUND_CONNECT_TO_DEVICE = true;
        INSTANCE.getMobileAuthenticator().connectAndDoAuth(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                MobileLogger.d(TAG, "onSuccess");
                MobileAuthenticator.DEV_FORCE_INBOUND_CONNECT_TO_DEVICE = false;
                callback.onSuccess(null);
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.i(TAG,"onError: "+th.getMessage(), th);
                MobileAuthenticator.DEV_FORCE_INBOUND_CONNECT_TO_DEVICE = false;
                callback.onError(th);
            }
        });
    }

    /**
     * Debug dump of the internal fields as one string.
     */
    public String getFieldsStrings() {
        return "SDKApi{" +
                "licenseRepo=" + licenseRepo +
                ", vehicleRepo=" + vehicleRepo +
                ", configurationRepo=" + configurationRepo +
                ", sdkConfigRepository=" + sdkConfigRepository +
                ", firmwareRepository=" + firmwareRepository +
                ", obdDongleUnitsHolder=" + obdDongleUnitsHolder +
                ", obdDongleLiveItemTypeHolder=" + obdDongleLiveItemTypeHolder +
                ", samplingScheduler=" + samplingScheduler +
                ", liveReadingsController=" + liveReadingsController +

                ", dataTelegramTransmissionScheduler=" + dataTelegramTransmissionScheduler +
                ", eventDispatcher=" + eventDispatcher +
                ", mobileAuthenticator=" + mobileAuthenticator +
                ", btStateNotificator=" + btStateNotificator +
                ", internetStateNotificator=" + internetStateNotificator +
                ", storage=" + storage +
                ", locationClient=" + locationClient +
                ", logger=" + logger +
                ", mCtx=" + mCtx +
                ", initialized=" + initialized +
                ", debugMode=" + debugMode +
                ", testMode=" + testMode +
                ", bindingConfigurator=" + bindingConfigurator +
                ", forceDebugMode=" + forceDebugMode +
                ", vdcMode=" + vdcMode +
                ", collectionMode=" + collectionMode +

                ", cachedFirmwareFiles=" + cachedFirmwareFiles +
                ", serviceDiscovery=" + serviceDiscovery +
                ", isInAuthStage=" + isInAuthStage +
                ", firmwareUpdateManager=" + firmwareUpdateManager +
                ", firmwareDownloadManager=" + firmwareDownloadManager +
                ", isCollectingMissedSamples=" + isCollectingMissedSamples +
                ", lastStatus_license=" + lastStatus_license +
                ", lastStatus_configuration=" + lastStatus_configuration +
                ", lastStatus_carConnection=" + lastStatus_carConnection +
                ", lastStatus_DongleConnected=" + lastStatus_DongleConnected +
                ", lastStatus_backend=" + lastStatus_backend +
                ", lastStatus_carMoving=" + lastStatus_carMoving +
                ", lastLicenseEntity=" + lastLicenseEntity +
                ", sendVerificationErrors=" + sendVerificationErrors +
                ", onCarStopRunnable=" + onCarStopRunnable +
                '}';
    }
}
