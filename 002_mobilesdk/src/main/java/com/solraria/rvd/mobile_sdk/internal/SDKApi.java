/*
 * A process-wide singleton that carries out the SDK's public API. It sets up logging, storage, the
 * event dispatcher and the Bluetooth and network watchers, then runs a chain of asynchronous steps
 * (service discovery, then the dongle unit table, then the live item type table) before it reports
 * that the API is ready. It subscribes to its own EventDispatcher as the SDK subscriber and keeps
 * connection, license, configuration and backend flags from those events, and the public query
 * methods return those flags. Most public methods first throw IllegalStateException when the API
 * is not initialized, the vehicle is not connected or the dongle is not connected, and then hand
 * the work to repositories and controllers that are created on first use. A running binding,
 * firmware download or firmware installation is recorded only by its manager field being non-null,
 * and destroy() undoes the session so that initialize can run again.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.AboutInformation;
import com.solraria.rvd.mobile_sdk.AvailableSubscriptions;
import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.BindingStatus;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.CallbackGroup;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.Configuration;
import com.solraria.rvd.mobile_sdk.DiagnosticTroubleCodes;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.EventInterpreter;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.FirmwareUpdateStatus;
import com.solraria.rvd.mobile_sdk.GpsLocation;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.LicenseStatus;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.RvdApi;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.SubscriptionDataManagedBy;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.AuthenticationError;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.FirmwareInstallError;
import com.solraria.rvd.mobile_sdk.errors.FirmwareVerificationResultError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.events.EventListener;
import com.solraria.rvd.mobile_sdk.events.EventListenerManager;
import com.solraria.rvd.mobile_sdk.internal.authentication.MobileAuthenticator;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareDownloadManager;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateManager;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.gps.implementation.GpsClient;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.license.repository.LicenseRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryConfigurator;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.notifications.notificators.BluetoothStateNotificator;
import com.solraria.rvd.mobile_sdk.internal.notifications.notificators.NetworkStateNotificator;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.SdkConfigRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.VDCConfigurationRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.LiveReadingsController;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing.LiveReadingsControllerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.VehicleDataRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.DTCItemInterpreter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKApi extends SDKApDebugVariant {

    /**
     * The only instance, created eagerly when the class loads; callbacks inside this class use
     * INSTANCE and SDKApi.this for the same object.
     */
    public static final SDKApi INSTANCE = new SDKApi();//!singleton cos whole application have one api!
    /**
     * Messages for the IllegalStateException that the guard at the top of a public method throws
     * when its precondition fails.
     */
    private static final String API_IS_NOT_INITIALIZED = "API is not initialized!";
    private static final String VEHICLE_IS_NOT_CONNECTED = "Vehicle is not connected!";
    private static final String DONGLE_IS_NOT_CONNECTED = "Dongle is not connected!";
    private static final String FIRMWARE_UPDATE_IS_IN_PROGRESS = "Firmware update is in progress!";
    private static final String BINDING_IS_IN_PROGRESS = "Binding is in progress!";
    /**
     * SDK-internal messages go to logger; appLogger is used only for application-reported bugs in
     * logABug.
     */
    private static final MobileLogger logger = MobileLogger.forSdk().inClass("API");
    private static final MobileLogger appLogger = MobileLogger.forApplicationComponent().inClass("API");
    /**
     * These flags are static and can be changed from anywhere; DEV_TEST_CONFIGURATION_REPO
     * switches getVDCConfigurationRepo to the test factory and DEV_DONT_REGISTER_NOTIFS keeps
     * getNotificationManager from registering the dispatcher. Both are read only when their object
     * is first created, so setting them later has no effect on instances already cached.
     */
    public static boolean DEV_TEST_SDK_CONFIG_REPO = false;
    public static boolean DEV_TEST_CONFIGURATION_REPO = false;
    public static boolean DEV_TEST_APPLICATION_REPO = false;
    public static boolean DEV_TEST_VEHICLE_REPO = false;
    public static boolean DEV_DONT_REGISTER_NOTIFS = false;
    public static boolean DEV_FORCE_TEST_TOKEN = false;
    public static boolean DEV_TEST_VDC_CLIENT = false;
    public static boolean DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS = false;

    /**
     * Every user callback passes through this manager (see manageCallback), which lets
     * createCallbackGroup and cancelCallbacksInGroup cancel delivery to whole groups of callbacks.
     */
    private final ApiCallbackManager apiCallbackManager = new ApiCallbackManager();

    /**
     * Used by getAboutInformation so that the repository read and the callback run on a pool
     * thread and not on the caller's thread.
     */
    private final ExecutorService apiExecutorService = Executors.newCachedThreadPool();


    /**
     * Repositories are built on the first call to their synchronized getter with whatever mCtx is
     * at that moment. destroy() does not reset them, so a later session reuses the same instances.
     */
    private LicenseRepository licenseRepo;
    private VehicleDataRepository vehicleRepo;
    private VDCConfigurationRepository configurationRepo;
    private SdkConfigurationRepository sdkConfigRepository;
    private FirmwareRepository firmwareRepository;

    /**
     * Both holders are filled during the initialization chain and stay null until service
     * discovery has succeeded.
     */
    private ObdDongleUnitsHolder obdDongleUnitsHolder;
    private ObdDongleLiveItemTypeHolder obdDongleLiveItemTypeHolder;

    /**
     * Created by getSamplingScheduler on first use. isDongleConnected reads this field directly,
     * so it reports false until some call has created the queue.
     */
    private DongleCommandQueue samplingScheduler;
    /**
     * Receives vdcMode and the collection mode when it is created; destroy() stops it and drops it
     * so the next session builds a new one with fresh values.
     */
    private LiveReadingsController liveReadingsController;
    /**
     * Set only when the initialization chain finishes, so saveSelectedSubscription and
     * sendGpsLocation rely on initialization having succeeded.
     */
    private DataRouterScheduler dataRouterScheduler;
    /**
     * Created on demand by getNotificationManager, which also registers this object as the SDK
     * subscriber so every posted event reaches onNotification.
     */
    private EventDispatcher eventDispatcher;
    private MobileAuthenticator mobileAuthenticator;


    /**
     * Created in each initialize call but started only after initialization succeeds outside test
     * mode; destroy() stops them without clearing the references.
     */
    private BluetoothStateNotificator btStateNotificator;
    private NetworkStateNotificator internetStateNotificator;

    private LocationClient locationClient;

    /**
     * Holds the application context, or null when initialize got no context and after destroy().
     */
    private Context mCtx;
    /**
     * initialized becomes true only when the whole chain succeeds. initializing stays true from
     * the start of initialize until that success or until a failure that is not a network issue.
     */
    private boolean initialized = false;
    private boolean initializing = false;
    /**
     * Debug logging is on when either debugMode (from the caller) or forceDebugMode (from the
     * pref_force_debug_mode preference or setForceDebugMode) is set.
     */
    private boolean debugMode;
    private boolean testMode;
    private DiagnosticsConfigurationManager bindingConfigurator;
    private boolean forceDebugMode;
    private CollectionMode vdcMode;
    /**
     * Maps each firmware image type to the stored file name from the last finished download.
     * Non-null means images are ready to install; afterFirmwareUpdate clears it.
     */
    private Map<EFirmwareType, String> cachedFirmwareFiles;
    private ServiceDiscoveryConfigurator serviceDiscovery;
    /**
     * Keeps a second automatic connect-and-authenticate attempt from starting while one is
     * pending; both callbacks of that attempt clear it again.
     */
    private boolean isInAuthStage = false;
    private FirmwareUpdateManager firmwareUpdateManager;
    private FirmwareDownloadManager firmwareDownloadManager;
    /**
     * Three states: true for a valid license, false for an invalid one, null when the license is
     * unverifiable or no license event has arrived yet; getDongleLicenseStatus maps these to
     * LicenceState.
     */
    private Boolean lastStatus_license;
    /**
     * Status flags written only by onNotification from dispatcher events and reset to false by
     * destroy().
     */
    private boolean lastStatus_configuration;
    private boolean lastStatusIsCarConnected;
    private boolean lastStatus_DongleConnected;
    private boolean lastStatus_backend;
    private boolean lastStatus_carMoving;
    private LicenseEntity lastLicenseEntity;
    /**
     * When true, each failed battery check after a download also posts FIRMWARE_INSTALLATION_ERROR
     * next to the UPDATE_VERIFICATION_RESULT event.
     */
    private boolean sendVerificationErrors = true;

    /**
     * The initialization of the RVD SDK library. This is method returns immediately,
     * you will be notified when all components and resources are created via callback.
     *
     * @param ctx            Context object for which the library should be initialized
     * @param VDCMode        A mode to control the cellular VDC.
     * @param ApiCallback    If success, it will be called with the API instance.
     */
    @Override
    public void initialize(Context ctx, @NonNull CollectionMode VDCMode, Callback<RvdApi> ApiCallback) {
        // Only this overload rejects a call after a successful initialization; the other overloads
        // rely on the initializing flag and on the check in initializeServiceDiscovery.
        if (isInitialized()) {
            throw new IllegalStateException("API is already initialized!");
        }
        // Calls from the public interface always run with debug and test mode off.
        initialize(ctx, ApiCallback, VDCMode, false, false);
    }

    /**
     * A local scheduler mode is set be default.
     */
    public void initialize(Context ctx, Callback<RvdApi> ApiCallback, boolean debugMode, boolean testMode) {
        // Debug and test entry point; it always uses locally scheduled collection.
        initialize(ctx, ApiCallback, CollectionMode.LOCALLY_SCHEDULED, debugMode, testMode);
    }

    public void initialize(Context ctx,
                           Callback<RvdApi> ApiCallback,
                           CollectionMode mode,
                           boolean debug,
                           boolean testMode) {
        // A call made while a chain is still running returns silently, and its callback is never
        // invoked; only the first caller's callback gets the result.
        if (initializing) {
            return;
        }
        initializing = true;
        // Wraps the callback so that a callback group can cancel it before the chain finishes.
        ApiCallback = manageCallback(ApiCallback);
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held by the singleton. A null context is accepted; it skips the preference read and the
        // token reset below.
        mCtx = ctx != null ? ctx.getApplicationContext() : null;
        // A command queue that a late event made after destroy has no context and the dongle switches of that
        // moment: each start makes its own.
        samplingScheduler = null;
        this.debugMode = debug;
        vdcMode = mode;
        this.testMode = testMode;
        // Without a context, or in test mode, forceDebugMode keeps whatever value it already had
        // from setForceDebugMode or from an earlier initialize.
        if (mCtx != null && !testMode) {
            forceDebugMode = SharedPreferenceUtils.getBool(mCtx, "pref_force_debug_mode");
            if (forceDebugMode) {
                logger.atDebug().log("DEV_FORCE_DEBUG_MODE");
            }
        }
        // The backend must be initialized before the level is set. The level then follows
        // isDebugMode, so either debug flag gives TRACE and otherwise INFO.
        LoggerBackend.init(mCtx);
        if (isDebugMode()) {
            LoggerBackend.instance().setLogLevel(null, LogLevel.TRACE);
        } else {
            LoggerBackend.instance().setLogLevel(null, LogLevel.INFO);
        }
        // Runs before getSdkConfigurationRepo on the next line creates the first repository.
        PaperEx.init(mCtx);
        logger.atInfo().log("Starting RVD SDK {} in {} mode, in app {}, on {}", getSdkVersion(), "release", getSdkConfigurationRepo().getSystemInfo());
        // Creating the dispatcher here subscribes this object before the notificators below are
        // built with it, so their events already reach onNotification.
        EventDispatcher notifCtrl = getNotificationManager();
        btStateNotificator = BluetoothStateNotificator.create(mCtx, notifCtrl);
        internetStateNotificator = new NetworkStateNotificator(mCtx, notifCtrl);
        // Old log files are removed at every start, before any network step.
        LoggerBackend.instance().deleteExpiredLogFiles();
        // The token reset is skipped in test mode and when there is no context.
        if (!testMode && mCtx != null) {
            AbstractSession.setForceNewToken();
        }
        // Each initialize builds a fresh configurator, so service discovery always starts again
        // from scratch for a new session.
        serviceDiscovery = new ServiceDiscoveryConfigurator();
        initializeServiceDiscovery(ApiCallback);
    }

    /**
     * Runs the asynchronous chain: service discovery, then the unit table, then the live item type
     * table, then the data router scheduler and the ready flags. An error at any step goes to
     * tryToRetryInitializeServiceDiscovery. The early return ends a retry loop once initialization
     * has already completed.
     */
    private void initializeServiceDiscovery(TApiCallback<RvdApi> callback) {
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
                                // The scheduler is created before initialized is set, so
                                // getDataRouterScheduler is non-null by the time the caller's
                                // callback can use the API.
                                initDataRouterTransmission();
                                // The flags are set before the callback runs, so the callback can
                                // call public methods whose guards check isInitialized.
                                initialized = true;
                                initializing = false;
                                if (callback != null) {
                                    callback.onSuccess(SDKApi.this);
                                }
                                // Watchers start only after the callback and never in test mode,
                                // so the connectivity events they raise arrive once the API
                                // already reports itself initialized.
                                if (!SDKApi.this.testMode) {
                                    btStateNotificator.onStart();
                                    internetStateNotificator.onStart();
                                    btStateNotificator.postCurrentState();
                                }
                            }

                            private void initDataRouterTransmission() {
                                dataRouterScheduler = new DataRouterScheduler();

                            }

                            @Override
                            public void onError(Throwable t) {
                                logger.atWarning().withCause(t).log("Error during ObdDongleLiveItemType initialization.");
                                tryToRetryInitializeServiceDiscovery(callback, t);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.atWarning().withCause(t).log("Error during ObdDongleUnits initialization.");
                        tryToRetryInitializeServiceDiscovery(callback, t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                logger.atWarning().withCause(t).log("Error during ServiceDiscovery initialization.");
                tryToRetryInitializeServiceDiscovery(callback, t);
            }
        });
    }

    /**
     * A network failure at any step waits one second on the current thread and restarts the whole
     * chain from service discovery; this repeats for as long as failures are network issues. Any
     * other error clears initializing, leaves initialized false and is passed to the callback.
     */
    private void tryToRetryInitializeServiceDiscovery(TApiCallback<RvdApi> callback, Throwable t) {
        boolean shouldRetrySDInit = SDKExceptionUtils.isNetworkIssue(t);
        if (shouldRetrySDInit) {
            logger.atDebug().log("ServiceDiscovery initialization interrupted because of NO INTERNET CONNECTION, retrying in 1 second.");
            try {
                // For example, five seconds without internet gives about five restarts, each of
                // which begins again at service discovery even if the failure came from a later
                // table step. An interrupt only cuts the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //ignore
            }
            initializeServiceDiscovery(callback);
        } else {
            initializing = false;
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    /**
     * Null until the initialization chain has passed service discovery.
     */
    public ObdDongleUnitsHolder getObdDongleUnitsHolder() {
        return obdDongleUnitsHolder;
    }

    public ObdDongleLiveItemTypeHolder getObdDongleLiveItemTypeHolder() {
        return obdDongleLiveItemTypeHolder;
    }

    public Context getContext() {
        return mCtx;
    }

    /**
     * Needs a prior initialize, which creates serviceDiscovery.
     */
    public ServiceDiscoveryEntity getServiceDiscoveryModel() {
        return serviceDiscovery.getModel();
    }

    /**
     * Starts at most one automatic connect-and-authenticate attempt and turns its failure into an
     * event. Errors that are not SDKException become AUTHENTICATION_ERROR; pairing failures become
     * BLUETOOTH_PAIRING_ERROR; a missing saved application triggers a subscription lookup; every
     * other SDK error becomes AUTHENTICATION_ERROR.
     */
    private void maybeConnectAndDoAuth() {
        logger.atDebug().log("Maybe connect and do authorization. isInAuthStage: ", isInAuthStage);
        if (!isInAuthStage) {
            // The flag is set before the asynchronous call, so a network or Bluetooth event that
            // arrives during the attempt finds it set and does not start another.
            isInAuthStage = true;
            logger.atDebug().log("Connecting and authorizing.");
            getMobileAuthenticator().connectAndDoAuth(new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void obj) {
                    logger.atDebug().log("Connecting and authorizing successful.");
                    isInAuthStage = false;
                }

                @Override
                public void onError(Throwable t) {
                    logger.atWarning().withCause(t).log("Failed to connect or authorize.");
                    isInAuthStage = false;
                    if (!(t instanceof SDKException)) {
                        postNotification(IEventsInterface.Event.AUTHENTICATION_ERROR, AuthenticationError.DONGLE.causedBy(t));
                    } else {
                        SDKException sdkex = (SDKException) t;
                        if (sdkex.ofType(AuthenticationError.NO_DONGLE_DEVICES_TO_PAIR) || sdkex.ofType(DongleCommandError.AUTOMATIC_PAIRING_FAILED)) {
                            postNotification(IEventsInterface.Event.BLUETOOTH_PAIRING_ERROR, sdkex);
                        } else if (sdkex.ofType(SDKStateError.NO_SAVED_APPLICATION)) {
                            // With no saved application the app must choose a subscription. The
                            // list is fetched and posted as APPLICATION_AVAILABLE so that the app
                            // can call saveSelectedSubscription; a network failure posts
                            // INTERNET_CONNECTION_REQUIRED and any other failure is only logged.
                            getAvailableSubscriptions(new Callback<AvailableSubscriptions>() {
                                @Override
                                public void onSuccess(AvailableSubscriptions applications) {
                                    logger.atDebug().log("Getting available applications: ", applications);
                                    postNotification(IEventsInterface.Event.APPLICATION_AVAILABLE, applications.getSubscriptions());
                                }

                                @Override
                                public void onError(Throwable error) {
                                    logger.atInfo().withCause(error).log("Error during getting applications.");
                                    if (SDKExceptionUtils.isNetworkIssue(error)) {
                                        postNotification(IEventsInterface.Event.INTERNET_CONNECTION_REQUIRED);
                                    }
                                }
                            });
                        } else {
                            postNotification(IEventsInterface.Event.AUTHENTICATION_ERROR, AuthenticationError.DONGLE.causedBy(sdkex));
                        }
                    }
                }
            });
        }
    }

    public boolean isDebugMode() {
        return debugMode || forceDebugMode;
    }

    /**
     * Changes only the flag; the log level set during initialize stays as it is until the next
     * initialize.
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
     * All values in application should be cleared before calling this method.
     */
    @Override
    public void destroy() {
        // Destroy is also accepted while initialization is still running, not only after it has
        // finished.
        if (!isInitialized() && !initializing) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        logger.atTrace().log("Destroying SDKApi");
        // Running readings are stopped only in locally scheduled mode, and before onDestroy
        // releases the controller.
        if (liveReadingsController != null && vdcMode == CollectionMode.LOCALLY_SCHEDULED) {
            liveReadingsController.stopAllLiveReadings();
        }
        if (liveReadingsController != null) {
            liveReadingsController.onDestroy();
            liveReadingsController = null;
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        // The command queue is stopped and dropped; getSamplingScheduler builds a new one, with
        // the context current at that time, the next time it is needed.
        if (samplingScheduler != null) {
            samplingScheduler.stop();
            samplingScheduler = null;
        }
        if (btStateNotificator != null) {
            btStateNotificator.onStop();
        }
        if (internetStateNotificator != null) {
            internetStateNotificator.onStop();
        }
        // The dispatcher is detached and dropped, so the next getNotificationManager builds a new
        // one and subscribes this object again. Listeners the app added to the old dispatcher are
        // not moved to the new one.
        if (eventDispatcher != null) {
            eventDispatcher.removeEventListener(this);
            eventDispatcher.unregisterController();
            eventDispatcher = null;
        }
        // Cached status is cleared so the next session does not start with values from the
        // previous dongle or vehicle.
        lastStatus_license = null;
        lastStatus_configuration = false;
        lastStatusIsCarConnected = false;
        lastStatus_DongleConnected = false;
        lastStatus_backend = false;
        lastStatus_carMoving = false;
        lastLicenseEntity = null;
        bindingConfigurator = null;
        firmwareDownloadManager = null;
        firmwareUpdateManager = null;
        mobileAuthenticator = null;
        // Cleared so the next session can start an automatic authentication attempt at once.
        isInAuthStage = false;
        LoggerBackend.instance().cancelLogUploader();
        // The repositories stay cached, but mCtx and initialized are cleared, so every guarded
        // public method throws until initialize completes again.
        mCtx = null;
        initialized = false;
    }

    /**
     * Creates an event listener whose callbacks are not proxied to the UI thread;
     * use {@link #addEventListenerOnUiThread()} for that.
     */
    @Override
    public EventListener addEventListener() {
        // Builds the dispatcher on demand, so a listener can be created before initialize;
        // destroy() then drops that dispatcher.
        return new EventListener(getNotificationManager(), false);
    }

    /**
     * Creates an event listener whose callbacks are proxied to the UI thread.
     */
    @Override
    public EventListener addEventListenerOnUiThread() {
        return new EventListener(getNotificationManager(), true);
    }

    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener) {
        // By default the listener hears every event type and is called on a background thread.
        addNotificationListener(listener, false, IEventsInterface.EventType.ALL);
    }

    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, IEventsInterface.EventType... events) {
        addNotificationListener(listener, false, events);
    }

    @Override
    public void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, boolean mainThread, IEventsInterface.EventType... events) {
        // The mainThread flag picks the subscriber kind: USER_MAIN for main-thread delivery and
        // USER_BG otherwise.
        getNotificationManager().addEventListener(listener, mainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG, events);
    }

    @Override
    public void removeNotificationListener(@NonNull IEventsInterface.IEventListener listener) {
        getNotificationManager().removeEventListener(listener);
    }

    @Override
    public void removeEventListener(@NonNull EventListener notificationListener) {
        // A null listener is ignored. Removal goes through EventListenerManager and not through
        // the dispatcher.
        if (notificationListener == null) {
            return;
        }
        EventListenerManager.removeListeners(notificationListener);
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the test flag is consulted
     * only on that first creation.
     */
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

    /**
     * First called from the start-up log in initialize, so it is created with the context of the
     * first initialize.
     */
    public synchronized SdkConfigurationRepository getSdkConfigurationRepo() {
        if (sdkConfigRepository == null) {
            sdkConfigRepository = SdkConfigRepositoryFactory.createDefault(mCtx);
        }
        return sdkConfigRepository;
    }

    public synchronized FirmwareRepository getFirmwareRepo() {
        if (firmwareRepository == null) {
            firmwareRepository = FirmwareRepositoryFactory.createDefault(mCtx);
        }
        return firmwareRepository;
    }

    public synchronized LicenseRepository getLicenseRepo() {
        if (licenseRepo == null) {
            licenseRepo = LicenseRepositoryFactory.createDefault(mCtx);
        }
        return licenseRepo;

    }

    public synchronized VehicleDataRepository getVehicleDataRepo() {
        if (vehicleRepo == null) {
            vehicleRepo = VehicleDataRepositoryFactory.createDefault(mCtx);
        }
        return vehicleRepo;
    }


    /**
     * Builds the queue from the current context on first use. isDongleConnected and
     * saveSelectedSubscription read the field directly and do not go through this getter.
     */
    public DongleCommandQueue getSamplingScheduler() {
        if (samplingScheduler == null) {
            samplingScheduler = new DongleCommandQueue(mCtx);
        }
        return samplingScheduler;
    }

    /**
     * Unless DEV_DONT_REGISTER_NOTIFS is set, the dispatcher is registered before this object
     * subscribes as the SDK subscriber, and that subscription feeds onNotification.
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
     * Events are delivered only while initialized; otherwise they are logged and dropped. Catching
     * StackOverflowError turns a runaway chain of handlers that post further events into a logged
     * error.
     */
    public void postNotification(IEventsInterface.Event event, Object msg) {
        if (isInitialized()) {
            try {
                getNotificationManager().postEvent(event, msg);
            } catch (StackOverflowError e) {
                logger.atError().withCause(e).log("Stack Overflow. Cannot post ", event);
            }
        } else {
            logger.atError().log("Posting event when not initialized, " + event);
        }
    }

    /**
     * Created from the current context on first use; destroy() drops it, so each session gets a
     * new authenticator.
     */
    public MobileAuthenticator getMobileAuthenticator() {
        if (mobileAuthenticator == null) {
            mobileAuthenticator = new MobileAuthenticator(mCtx);
        }
        return mobileAuthenticator;
    }

    public CollectionMode getVdcMode() {
        return vdcMode;
    }

    /**
     * Reads the collection mode from the cached selected subscription. With no subscription, or a
     * subscription without a mode, the result is DEVICE_CONTROLLED.
     */
    @Override
    public SubscriptionCollectionMode getCollectionMode() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        SubscriptionCollectionMode collectionMode = null;
        Subscription subscription = getSdkConfigurationRepo().getApplicationFromCache();
        if (subscription != null) {
            collectionMode = subscription.getCollectionMode();
        }
        collectionMode = collectionMode != null ? collectionMode : SubscriptionCollectionMode.DEVICE_CONTROLLED;
        logger.atTrace().log("Collection mode is {}", collectionMode);
        return collectionMode;
    }

    public DataRouterScheduler getDataRouterScheduler() {
        return dataRouterScheduler;
    }

    /**
     * The controller takes vdcMode and the collection mode once, when it is created. Because
     * getCollectionMode throws before initialization, the first call must come after initialize
     * has completed.
     */
    public synchronized LiveReadingsController getLiveReadingsController() {
        if (liveReadingsController == null) {
            liveReadingsController = new LiveReadingsControllerImpl(mCtx, this, vdcMode, getCollectionMode());
        }
        return liveReadingsController;
    }

    /**
     * The vehicle check comes first because canBindingBeResumed throws when the vehicle is not
     * connected.
     */
    private void maybePostNotificationBindingCanBeResumed() {
        if (isVehicleConnected() && canBindingBeResumed()) {
            INSTANCE.postNotification(IEventsInterface.Event.BINDING_CAN_BE_RESUMED);
        }
    }

    @Override
    public boolean canBindingBeResumed() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // True only when getBindingStatusInternal finds a stored, unfinished binding for this VIN
        // and serial number whose step requirements are met.
        return getBindingStatusInternal().state == BindingStatus.State.PAUSED;
    }

    /**
     * The SDK's own subscriber: it turns each event into a cached status flag or a follow-up
     * action, and public query methods read those flags.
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
            // The message must be a LicenseEntity; getDongleLicenseStatus returns it with the
            // license state.
            case LICENSE_RECEIVED:
                lastLicenseEntity = (LicenseEntity) msg;
                break;
            case CAR_CONNECTED:
                lastStatusIsCarConnected = true;
                break;
            case CAR_MOVING:
                // The message must be a non-null Boolean, since it is unboxed here.
                lastStatus_carMoving = (boolean) msg;
                if (!lastStatus_carMoving) {
                    logger.atTrace().log("onCarStopped started!");
                    if (INSTANCE.getBindingStatusInternal().inProgress) {
                        break;
                    }
                }
                break;
            // Queued dongle commands are dropped both when a connection attempt ends and when the
            // dongle disconnects. getSamplingScheduler creates the queue if none exists yet.
            case DONGLE_STATE_CONNECTING_ENDED:
                getSamplingScheduler().cancelAllRequestsWaitingForExecution();
                break;
            case DONGLE_STATE_CONNECTED:
                LoggerBackend.instance().uploadLogs();
                lastStatus_DongleConnected = true;
                break;
            // Losing the dongle also means losing the vehicle, so both flags are cleared together.
            case DONGLE_STATE_DISCONNECTED:
                getSamplingScheduler().cancelAllRequestsWaitingForExecution();
                SDKApiState.getInstance().onDongleStateDisconnected();
                lastStatus_DongleConnected = false;
                lastStatusIsCarConnected = false;
                break;
            case CAR_DISCONNECTED:
                SDKApiState.getInstance().onCarDisconnected();
                lastStatusIsCarConnected = false;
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
            case AUTHENTICATION_ERROR:
                lastStatus_backend = false;
                break;
            // When the network returns, the app first learns whether a paused binding can resume.
            // Authentication starts only when neither a firmware installation nor a binding is
            // running, and service discovery is initialized first if needed. Authentication is
            // attempted whichever way that initialization ends.
            case NETWORK_AVAILABLE:
                maybePostNotificationBindingCanBeResumed();
                logger.atDebug().log("Network is available.");
                // isFirmwareUpdateStartedInternal is true only while firmwareUpdateManager exists,
                // so a firmware download in progress does not block authentication.
                if (!isFirmwareUpdateStartedInternal() && !isBindingInProgress()) {
                    if (serviceDiscovery.isInitialized()) {
                        maybeConnectAndDoAuth();
                    } else {
                        serviceDiscovery.maybeInit(new TApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean obj) {
                                maybeConnectAndDoAuth();
                            }

                            @Override
                            public void onError(Throwable t) {
                                maybeConnectAndDoAuth();
                            }
                        });
                    }
                } else {
                    logger.atDebug().log("Firmware/binding in progress, skipping authorization.");
                }
                break;
            // The event is posted again only when the backend was marked connected. The flag is
            // cleared first, so the repeated event, which comes back to this case, finds it false
            // and stops there.
            case NETWORK_UNAVAILABLE:
                logger.atDebug().log("Network is unavailable.");
                if (lastStatus_backend) {
                    lastStatus_backend = false;
                    postNotification(IEventsInterface.Event.NETWORK_UNAVAILABLE);
                }
                break;
            case BLUETOOTH_ON:
                logger.atDebug().log("Bluetooth is on.");
                // Bluetooth coming back starts authentication only when no dongle connection
                // exists.
                if (!isDongleConnected()) {
                    maybeConnectAndDoAuth();
                }
                break;
            case BLUETOOTH_OFF:
                logger.atDebug().log("Bluetooth is off.");
                break;
            // Every binding outcome except BINDING_FINISHED drops the configurator, which makes
            // isBindingInProgress false and lets startBinding run again.
            case BINDING_ERROR:
            case BINDING_STOPPED:
            case BINDING_NOT_NEEDED:
                bindingConfigurator = null;
                break;
            case BINDING_FINISHED:
                bindingConfigurator = null;
                // After a finished binding, the authenticator's post-connection step runs again
                // when a dongle is still connected.
                if (isDongleConnected()) {
                    getMobileAuthenticator().afterDongleConnected();
                }
                break;
            case FIRMWARE_INSTALLATION_ERROR:
                // Clearing the manager lets a new installation start; cachedFirmwareFiles is left
                // as it was.
                firmwareUpdateManager = null;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isBluetoothConnectivityAvailable() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Reports false when no Bluetooth notificator exists.
        return btStateNotificator != null && btStateNotificator.isBluetoothOn();
    }

    @Override
    public boolean isDongleConnected() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Reports false while no command queue has been created.
        return samplingScheduler != null && samplingScheduler.isConnectedToDevice();
    }

    /**
     * Has no initialization guard, so internal code can call it at any time; it reports false
     * before initialize has created the notificator.
     */
    public boolean isNetworkAvailable() {
        return internetStateNotificator != null && internetStateNotificator.isNetworkAvailable();
    }

    @Override
    public boolean isNetworkConnectivityAvailable() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        return isNetworkAvailable();
    }

    @Override
    public boolean isVehicleConnected() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        return lastStatusIsCarConnected;
    }

    @Override
    public boolean isBackendConnected() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Needs both a successful last authentication and a network that is available right now.
        return lastStatus_backend && isNetworkAvailable();
    }

    @Override
    public boolean isBindingNeeded() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // The configured flag starts false, so binding is reported as needed until a
        // DONGLE_CONFIGURED event arrives.
        return !lastStatus_configuration;
    }

    @Override
    public boolean isDongleConfigured() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        return lastStatus_configuration;
    }

    @Override
    public LicenseStatus getDongleLicenseStatus() {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        // For example, after LICENSE_UNVERIFIABLE the flag is null and the state is UNVERIFIABLE.
        // The entity is the last one received, which may be null if LICENSE_RECEIVED never
        // arrived.
        LicenseStatus.LicenceState state;
        if (lastStatus_license == null) {
            state = LicenseStatus.LicenceState.UNVERIFIABLE;
        } else {
            if (lastStatus_license) {
                state = LicenseStatus.LicenceState.VALID;
            } else {
                state = LicenseStatus.LicenceState.INVALID;
            }
        }
        return new LicenseStatus(lastLicenseEntity, state);
    }

    @Override
    public boolean isVehicleMoving() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException("Vehicle isn't connected!");
        }
        return lastStatus_carMoving;
    }

    public LicenseEntity getLastLicenseEntity() {
        return lastLicenseEntity;
    }


    /**
     * Picks the phase by precedence. An installation manager gives isStarted true, phase
     * FIRMWARE_INSTALLATION and its progress. A download manager gives the download phase and its
     * progress. Cached files without a manager give download progress 1. Nothing at all gives
     * download progress 0. For example, after a download has finished and before installation, the
     * status is isStarted false, phase FIRMWARE_DOWNLOAD, progress 1.0.
     */
    public FirmwareUpdateStatus getFirmwareUpdateStatusInternal() {
        logger.atTrace().log("Getting firmware update process status.");
        FirmwareUpdateStatus firmwareUpdateProcessStatus = new FirmwareUpdateStatus();
        if (firmwareUpdateManager != null) {
            firmwareUpdateProcessStatus.isStarted = true;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_INSTALLATION;
            firmwareUpdateProcessStatus.progress = firmwareUpdateManager.getProgress();
        } else if (firmwareDownloadManager != null) {
            firmwareUpdateProcessStatus.isStarted = false;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = firmwareDownloadManager.getProgress();
        } else if (cachedFirmwareFiles != null) {
            firmwareUpdateProcessStatus.isStarted = false;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = 1f;
        } else {
            firmwareUpdateProcessStatus.isStarted = false;
            firmwareUpdateProcessStatus.phase = FirmwareUpdateStatus.FirmwareUpdatePhase.FIRMWARE_DOWNLOAD;
            firmwareUpdateProcessStatus.progress = 0f;
        }
        logger.atTrace().log("Current firmware update process status: started: {}, phase: {}, progress: ", firmwareUpdateProcessStatus.isStarted, firmwareUpdateProcessStatus.phase.name(), firmwareUpdateProcessStatus.progress);
        return firmwareUpdateProcessStatus;
    }

    @Override
    @NonNull
    public FirmwareUpdateStatus getFirmwareUpdateStatus() {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        return getFirmwareUpdateStatusInternal();
    }

    /**
     * True only while an installation is running; downloads do not count.
     */
    private boolean isFirmwareUpdateStartedInternal() {
        return getFirmwareUpdateStatusInternal().isStarted;
    }

    public boolean isFirmwareInstallationInProgress() {
        boolean isFirmwareInstallationInProgress = firmwareUpdateManager != null;
        logger.atTrace().log("isFirmwareInstallationInProgress = {}", isFirmwareInstallationInProgress);
        return isFirmwareInstallationInProgress;
    }

    /**
     * Builds the binding status in stages. A live configurator means STARTED with its progress.
     * Otherwise the current dongle serial number and VIN must both be known and must match the
     * stored binding configuration, and the stored binding must have started past none/initial
     * without finishing at feedback. Only then, if that step's requirements hold for the current
     * network and dongle state, is the state set to PAUSED; every earlier exit returns the freshly
     * constructed status unchanged.
     */
    public BindingStatus getBindingStatusInternal() {
        BindingStatus bindingProcessStatus = new BindingStatus();
        if (bindingConfigurator != null) {
            bindingProcessStatus.inProgress = true;
            bindingProcessStatus.progress = bindingConfigurator.getProgress();
            bindingProcessStatus.state = BindingStatus.State.STARTED;
            logger.atTrace().log("Binding is in progress so actual binding status is: {}", bindingProcessStatus);
            return bindingProcessStatus;
        }
        String deviceSerialNumber = SDKApiState.getInstance().getDongleSerialNumber();
        String vehicleVin = SDKApiState.getInstance().getVehicleVin();
        // With either the serial number or the VIN empty, nothing can be matched against the
        // stored binding.
        boolean haveVinAndSerialNumber = !TextUtils.isEmpty(deviceSerialNumber) && !TextUtils.isEmpty(vehicleVin);
        if (!haveVinAndSerialNumber) {
            return bindingProcessStatus;
        }
        BindingConfigurationEntity bindingConfiguration = BindingConfigurationEntity.read();
        boolean sameVinAndSerialNumber = TextUtils.equals(vehicleVin, bindingConfiguration.getVin()) && TextUtils.equals(bindingConfiguration.getDeviceSerialNumber(), deviceSerialNumber);
        if (!sameVinAndSerialNumber) {
            logger.atTrace().log("Different VIN/SN so actual binding status is: {}", bindingProcessStatus);
            return bindingProcessStatus;
        }
        DiagnosticsConfigurationManager.BindingStep continueStep = bindingConfiguration.getStartedBindingStep();
        // A stored binding whose started and finished steps are both feedback has completed, so
        // there is nothing to resume.
        if (bindingConfiguration.getFinishedBindingStep() == bindingConfiguration.getStartedBindingStep() && bindingConfiguration.getFinishedBindingStep() == DiagnosticsConfigurationManager.BindingStep.feedback) {
            logger.atTrace().log("In binding configuration binding looks like finished, so actual binding status is: {}", bindingProcessStatus);
            return bindingProcessStatus;
        }
        // A started step of none or initial means the binding never got far enough to resume.
        boolean bindingWasPaused = continueStep != DiagnosticsConfigurationManager.BindingStep.none && continueStep != DiagnosticsConfigurationManager.BindingStep.initial;
        if (!bindingWasPaused) {
            logger.atTrace().log("Binding wasn't paused, so actual binding status is: {}", bindingProcessStatus);
            return bindingProcessStatus;
        }
        boolean isConnectedToDongle = isDongleConnected();
        boolean isNetworkAvailable = isNetworkAvailable();
        // For example, if the saved step needs network and the network is down, the requirements
        // fail and the state stays at its default, so canBindingBeResumed returns false.
        boolean areRequirementsSatisfied = continueStep.requirements.areRequirementsSatisfied(isNetworkAvailable, isConnectedToDongle);
        if (areRequirementsSatisfied) {
            bindingProcessStatus.state = BindingStatus.State.PAUSED;
        }
        logger.atTrace().log("Checked all binding status pre-cognitions, and actual binding status is: ", bindingProcessStatus);
        return bindingProcessStatus;
    }

    @Override
    @NonNull
    public BindingStatus getBindingStatus() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        return getBindingStatusInternal();
    }

    public boolean isBindingInProgress() {
        return bindingConfigurator != null;
    }

    @Override
    public void startLiveReading(@NonNull LiveReadingId id, @IntRange(from = 175L) int interval) {

        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        getLiveReadingsController().startLiveReading(id, interval);
    }

    @Override
    public void sampleLiveReading(@NonNull LiveReadingId id, @NonNull Callback<LiveReadingSample> apiCallback) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        getLiveReadingsController().sampleLiveReading(id, manageCallback(apiCallback));
    }

    @Override
    public void stopLiveReading(@NonNull LiveReadingId id) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        getLiveReadingsController().stopLiveReading(id);
    }

    @Override
    public void stopAllLiveReadings() {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        // In any mode other than locally scheduled, or when no controller exists yet, the call
        // does nothing beyond the guard.
        if (liveReadingsController != null && vdcMode == CollectionMode.LOCALLY_SCHEDULED) {
            liveReadingsController.stopAllLiveReadings();
        }
    }

    @Override
    public void readDiagnosticTroubleCodes(@NonNull Callback<DiagnosticTroubleCodes> callback) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // Each call builds its own interpreter, which reports to the wrapped callback.
        DTCItemInterpreter it = new DTCItemInterpreter(manageCallback(callback));
        it.start();
    }

    @Override
    public void startBinding() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // The plain start skips all warnings and does not force rebinding.
        startBinding(true, false);
    }

    @Override
    public void resumeBinding() {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // The plain resume does not skip warnings.
        resumeBinding(false);
    }

    @Override
    public void resumeBinding(boolean skipAllWarnings) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // Unlike startBinding, resume first stops any running binding and then replaces it with a
        // new configurator.
        stopBindingProcess();
        bindingConfigurator = new DiagnosticsConfigurationManagerImpl(mCtx, skipAllWarnings, false);
        bindingConfigurator.maybeResumeBinding();
    }

    @Override
    public void startBinding(boolean skipAllWarnings) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        startBinding(skipAllWarnings, false);
    }

    /**
     * Has no vehicle check of its own; the public overloads check before calling it. A binding
     * that is already running is reported through a BINDING_ERROR event, not an exception.
     */
    public void startBinding(boolean skipAllWarnings, boolean forceRebinding) {
        if (bindingConfigurator != null) {
            logger.atInfo().log("Binding process is already started.");
            postNotification(IEventsInterface.Event.BINDING_ERROR, DongleBindingError.BINDING_IN_PROGRESS_ALREADY.create());
            return;
        }
        stopBindingProcess();
        bindingConfigurator = new DiagnosticsConfigurationManagerImpl(mCtx, skipAllWarnings, forceRebinding);
        bindingConfigurator.maybeStartBinding();
    }

    @Override
    public void forceBinding(boolean skipAllWarnings) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        startBinding(skipAllWarnings, true);
    }

    @Override
    public void recoverWarning(BindingStatus.BindingWarning bindingWarning, Boolean skipWarning) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // Without a running binding the warning answer is silently ignored.
        if (bindingConfigurator != null) {
            bindingConfigurator.recoverWarningFromUser(bindingWarning, skipWarning);
        }
    }

    /**
     * Asks a running configurator to stop and then clears the reference in every case.
     */
    private void stopBindingProcess() {
        if (bindingConfigurator != null) {
            bindingConfigurator.stopBinding();
        }
        bindingConfigurator = null;
    }

    @Override
    public void answerBindingUserInput(@NonNull BindingQuestionType questionId, @Nullable String answer) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        // Without a running binding the answer is silently ignored.
        if (bindingConfigurator != null) {
            bindingConfigurator.onUserAnswerBindingInput(questionId, answer);
        }
    }

    @Override
    public void getAvailableSubscriptions(@NonNull Callback<AvailableSubscriptions> apiCallback) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        TApiCallback<AvailableSubscriptions> callback = manageCallback(apiCallback);
        // On success, the uuid of the cached selected subscription (or null if none is saved) is
        // added, so the app can mark the current choice in the list.
        getSdkConfigurationRepo().getAvailableApplications(new TApiCallback<List<Subscription>>() {
            @Override
            public void onSuccess(List<Subscription> applicationEntities) {
                Subscription entity = getSdkConfigurationRepo().getApplicationFromCache();
                String uuid = null;
                if (entity != null) {
                    uuid = entity.getUuid();
                }
                callback.onSuccess(new AvailableSubscriptions(applicationEntities, uuid));
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    @Override
    public void saveSelectedSubscription(@NonNull Subscription subscription, @NonNull Callback<Void> callback) {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        logger.atTrace().log("Saving selected subscription: ", subscription);
        TApiCallback<Void> apiCallback = manageCallback(callback);
        // The selection is saved together with the paired dongle's serial number.
        DongleInformation pairedDevice = getVehicleDataRepo().getPairedDeviceInfo();
        Subscription oldSubscription = getSdkConfigurationRepo().getApplicationFromCache();
        // The old subscription is read before saving, because after the save the cache holds the
        // new one and the comparison below would always match.
        getSdkConfigurationRepo().saveSelectedApplication(subscription, pairedDevice.sn, null, new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                // After the save, buffered router data is dropped and the controller is told that
                // the license changed, before any reboot.
                dataRouterScheduler.clearDataBuffer();
                if (liveReadingsController != null) {
                    ((LiveReadingsControllerImpl) liveReadingsController).afterLicenseChanged();
                }
                // Uses equals against the old subscription. When none was saved before, the old
                // value is null, so the result is true and the dongle reboots.
                boolean shouldDisconnectDongle = !subscription.equals(oldSubscription);
                if (shouldDisconnectDongle) {
                    // Scheduling is stopped before the reboot so no readings are queued to the
                    // restarting dongle.
                    logger.atDebug().log("Subscription changed, re-connecting with dongle!");
                    logger.atDebug().log("Stopping live readings scheduling");
                    if (liveReadingsController != null) {
                        liveReadingsController.stopScheduling();
                    }
                    // rebooting the dongle makes it reconnect with the new subscription
                    samplingScheduler.execute(
                            DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE,
                                    new byte[]{EUpdateOperation.Reboot.getCode()}),
                            (response, code, request) -> {
                                // The caller is told of success whenever the dongle answers the
                                // reboot command; the response and its code are not examined.
                                apiCallback.onSuccess(null);
                                logger.atDebug().log("Disconnecting dongle after subscription changed!");
                            });
                } else {
                    apiCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                logger.atInfo().withCause(t).log("Failed to save application.");
                apiCallback.onError(t);
            }
        });
    }

    @Override
    public void getAvailableLiveReading(@NonNull Callback<Map<LiveReadingId, Boolean>> apiCallback) {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        getLiveReadingsController().getAvailableLiveReading(manageCallback(apiCallback));
    }

    @Override
    public void logABug(String description) {
        if (!isInitialized()) {
            // Throws without a message, unlike the other guards.
            throw new IllegalStateException();
        }
        // Bug reports are written at warning level to the application-component logger.
        appLogger.atWarning().log(description);
    }

    @Override
    public void startDownloadUpdate() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        logger.atTrace().log("Trying to start downloading firmware update.");
        // Only one download runs at a time; a second call while one is running only logs and
        // returns.
        if (firmwareDownloadManager != null) {
            logger.atInfo().log("Firmware download already in progress.");
            return;
        }
        firmwareDownloadManager = new FirmwareDownloadManager(new TApiCallback<Map<EFirmwareType, String>>() {
            @Override
            public void onSuccess(Map<EFirmwareType, String> obj) {
                // The manager is cleared in both callbacks, so the next download can start and
                // getFirmwareUpdateStatusInternal falls through to the cached-files case.
                firmwareDownloadManager = null;
                // A null result is only logged; any earlier cachedFirmwareFiles stay in place and
                // no verification event is posted.
                if (obj == null) {
                    logger.atWarning().log("Got empty firmware images.");
                } else {
                    cachedFirmwareFiles = obj;
                    // The phone battery is checked first, and the vehicle battery is read only
                    // when the phone passes.
                    if (!AndroidUtils.isBatteryLevelOk(mCtx, SDKConst.MIN_MOBILE_BATTERY_LEVEL_FOR_FWU, SDKConst.MIN_MOBILE_BATTERY_LEVEL_FOR_FWU_CHARGING)) {
                        postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.LOW_MOBILE_BATTERY);
                        if (sendVerificationErrors) {
                            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, FirmwareVerificationResultError.PHONE_BATTERY_TOO_LOW_ERROR.create());
                        }
                    } else {
                        getVehicleDataRepo().getBatteryLevel(new TApiCallback<Float>() {
                            @Override
                            public void onSuccess(Float vehBatteryLv) {
                                // The vehicle bands are: above MAX gives OK; from MIN to MAX
                                // inclusive gives the grey-area warning; below MIN gives low
                                // battery. A reading exactly equal to MAX is therefore a warning,
                                // not OK.
                                if (vehBatteryLv > SDKConst.MAX_VEHICLE_BATTERY_LEVEL_FOR_FW_U) {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.OK);
                                } else if (vehBatteryLv >= SDKConst.MIN_VEHICLE_BATTERY_LEVEL_FOR_FW_U && vehBatteryLv <= SDKConst.MAX_VEHICLE_BATTERY_LEVEL_FOR_FW_U) {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.OK_VOLTAGE_GREY_AREA_WARNING);
                                    if (sendVerificationErrors) {
                                        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, FirmwareVerificationResultError.CAR_BATTERY_IS_MEDIUM_WARNING.create());
                                    }
                                } else {
                                    postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.LOW_CAR_BATTERY);
                                    if (sendVerificationErrors) {
                                        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, FirmwareVerificationResultError.CAR_BATTERY_TOO_LOW_ERROR.create());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed voltage read posts no verification result, so the app
                                // receives no UPDATE_VERIFICATION_RESULT for this download.
                                logger.atWarning().withCause(t).log("Error during checking battery voltage.");
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                logger.atWarning().withCause(t).log("Error during downloading firmware images.");
                postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_ERROR, t);
                firmwareDownloadManager = null;
            }
        });
        // The field is set before start(), so a callback that runs during start() finds it and
        // clears it.
        firmwareDownloadManager.start();
    }

    @Override
    public void startFirmwareInstallation() {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        // Without downloaded images the call only logs; no event is posted.
        if (cachedFirmwareFiles == null) {
            logger.atInfo().log("Empty cached firmware files, start firmware download first.");
        } else if (firmwareUpdateManager != null) {
            logger.atInfo().log("Firmware installation already in progress.");
            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, FirmwareInstallError.FIRMWARE_UPDATE_IN_PROGRESS.create());
        } else {
            try {
                // Uses the serial number from the live state, and falls back to the cached paired
                // device when the state has none.
                String dongleSerialNumber = SDKApiState.getInstance().getDongleSerialNumber();
                if (dongleSerialNumber == null) {
                    dongleSerialNumber = getVehicleDataRepo().getPairedDeviceInfo().sn;
                }
                String strApp = cachedFirmwareFiles.get(EFirmwareType.APP);
                byte[] byteaApp = FirmwareUpdateUtils.readAndroidFile(mCtx, strApp);
                // The manager is set before the update begins, so the status reports installation
                // right away and NETWORK_AVAILABLE skips authentication while it runs.
                firmwareUpdateManager = new FirmwareUpdateManager(mCtx, dongleSerialNumber);
                // The two bootloader images are sent only when both are present; with either one
                // missing, only the APP image is installed.
                if (cachedFirmwareFiles.get(EFirmwareType.PBL) != null && cachedFirmwareFiles.get(EFirmwareType.SBL) != null) {
                    String strPbl = cachedFirmwareFiles.get(EFirmwareType.PBL);
                    byte[] byteaPbl = FirmwareUpdateUtils.readAndroidFile(mCtx, strPbl);
                    String strSbl = cachedFirmwareFiles.get(EFirmwareType.SBL);
                    byte[] byteaSbl = FirmwareUpdateUtils.readAndroidFile(mCtx, strSbl);
                    firmwareUpdateManager.updateFirmware(byteaApp, byteaPbl, byteaSbl, new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            logger.atDebug().log("Firmware update finished.");
                            // Success and failure both go through afterFirmwareUpdate, so the
                            // cached files and the manager are always cleared once the update
                            // ends.
                            afterFirmwareUpdate();
                        }

                        @Override
                        public void onError(Throwable t) {
                            logger.atInfo().withCause(t).log("Error during firmware update.");
                            afterFirmwareUpdate();
                        }
                    });
                } else {
                    firmwareUpdateManager.updateFirmware(byteaApp, new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            logger.atDebug().log("Firmware update finished.");
                            afterFirmwareUpdate();
                        }

                        @Override
                        public void onError(Throwable t) {
                            logger.atInfo().withCause(t).log("Error during firmware update.");
                            afterFirmwareUpdate();
                        }
                    });
                }
            } catch (Exception e) {
                logger.atInfo().withCause(e).log("Error during installing firmware.");
                postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, e);
                firmwareUpdateManager = null;
            }
        }
    }

    /**
     * Deletes every cached image file, and in the finally block clears the cache and the manager
     * whether or not the deletion worked. It then reruns the authenticator's post-connection step
     * if a dongle is still connected.
     */
    private void afterFirmwareUpdate() {
        logger.atTrace().log("Starting after firmware update cleanup.");
        try {
            if (cachedFirmwareFiles != null && cachedFirmwareFiles.size() > 0) {
                if (mCtx != null) {
                    for (EFirmwareType type : cachedFirmwareFiles.keySet()) {
                        String strFileName = cachedFirmwareFiles.get(type);
                        if (Utils.isNotEmpty(strFileName)) {
                            logger.atDebug().log("Clearing cache from FW file: {}, deleted: {}", strFileName, FirmwareUpdateUtils.deleteAndroidFile(mCtx, strFileName));
                        }
                    }
                } else {
                    logger.atInfo().log("Trying to delete cached files on empty context.");
                }
            }
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error during cleaning after firmware update.");
        } finally {
            cachedFirmwareFiles = null;
            firmwareUpdateManager = null;
            logger.atDebug().log("Finished firmware update.");
            logger.atDebug().log("Is starting after dongle connected cleanup: ", isDongleConnected());
            if (isDongleConnected()) {
                getMobileAuthenticator().afterDongleConnected();
            }
        }
    }

    @Override
    public void getDongleInformation(@NonNull Callback<DongleInformation> apiCallback) {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        TApiCallback<DongleInformation> callback = manageCallback(apiCallback);
        // The cached paired device is returned at once; the repository is asked only when nothing
        // is cached.
        DongleInformation deviceInfoFromCache = getVehicleDataRepo().getPairedDeviceInfo();
        if (deviceInfoFromCache != null) {
            callback.onSuccess(deviceInfoFromCache);
        } else {
            getVehicleDataRepo().getPairedDevice(callback);
        }
    }


    @Override
    public void deleteAndroidDevicesTrustedByDongle(@Nullable Callback<Boolean> apiCallback) {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        TApiCallback<Boolean> callback = manageCallback(apiCallback);
        // The dongle-side trust list is cleared first, and the phone-side Bluetooth bonds are
        // removed only after that succeeds; the callback gets the result of the phone-side step.
        getVehicleDataRepo().unpairDevices(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                boolean result = getSamplingScheduler().getBtClient().unpairDongleDevices();
                // The null checks let this method be called with a null callback.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable t) {
                logger.atInfo().withCause(t).log("Error during unpairing device.");
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void setDongleToPairTo(@NonNull String deviceAddress) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Only records the address for a later pairing; it starts no connection itself.
        getMobileAuthenticator().setDeviceToPair(deviceAddress);
    }

    @Override
    public void setDongleToConnectTo(@Nullable BluetoothDongle deviceToConnect) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Starts a connection to the given dongle right away, passing false where
        // connectManuallyToDongle passes true and giving no callback.
        getMobileAuthenticator().connectAndDoAuth(false, deviceToConnect, null);
    }

    @Override
    public void getVehicleInformation(@NonNull Callback<VehicleInfo> callback) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        getVDCConfigurationRepo().getVehicleInfo(manageCallback(callback));
    }

    @Override
    @NonNull
    public String getSdkVersion() {
        return "1.13.4#F10F42F6A1 (11340)";
    }

    @Override
    public void getVehicleVin(@NonNull Callback<String> callback) {
        if (!isVehicleConnected()) {
            throw new IllegalStateException(VEHICLE_IS_NOT_CONNECTED);
        }
        getVehicleDataRepo().getVehicleVin(manageCallback(callback));
    }

    @Override
    public void getAboutInformation(@NonNull Callback<AboutInformation> callback) {
        logger.atTrace().log("Getting about informations.");
        // Has no initialization guard; the repository read and the callback both run on a pool
        // thread.
        apiExecutorService.submit(() -> {
            manageCallback(callback).onSuccess(getSdkConfigurationRepo().getAboutInfo());
        });
    }

    /**
     * Reads who manages the data from the cached selected subscription, defaulting to CUSTOMER
     * when none is saved or the value is null.
     */
    public SubscriptionDataManagedBy getDataManagedBy() {
        SubscriptionDataManagedBy dataManagedBy = null;
        Subscription subscription = getSdkConfigurationRepo().getApplicationFromCache();
        if (subscription != null) {
            dataManagedBy = subscription.getDataManagedBy();
        }
        dataManagedBy = dataManagedBy != null ? dataManagedBy : SubscriptionDataManagedBy.CUSTOMER;
        logger.atTrace().log("Data is managed by {}", dataManagedBy);
        return dataManagedBy;
    }

    /**
     * Built from the current context on first use; destroy() releases it and clears the reference.
     */
    public LocationClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new GpsClient(mCtx);
        }
        return locationClient;
    }

    @Override
    public void sendGpsLocation(GpsLocation location) {
        if (!isDongleConnected()) {
            throw new IllegalStateException(DONGLE_IS_NOT_CONNECTED);
        }
        // Only appends the location to the router's buffer; sending is left to the
        // DataRouterScheduler.
        dataRouterScheduler.addGpsLocationsToBuffer(location);
    }

    @Override
    @NonNull
    public EventInterpreter getEventInterpreter() {
        // Each call returns a new interpreter.
        return new EventInterpreterImpl();
    }

    @Override
    public void connectManuallyToDongle(@Nullable BluetoothDongle dongleToConnect, Callback<Void> apiCallback) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        logger.atInfo().log("Connecting manually to dongle: {} with callback {}", dongleToConnect, apiCallback);
        // Clearing the flag means a pending automatic attempt no longer blocks new automatic
        // attempts once this manual connection has been requested.
        isInAuthStage = false;
        TApiCallback<Void> apiCallbackObj = apiCallbackManager.getManagedCallback(apiCallback);
        INSTANCE.getMobileAuthenticator().connectAndDoAuth(true, dongleToConnect, ApiLambdaCallback.call(apiCallbackObj));
    }

    @Override
    @NonNull
    public Configuration configuration() {
        return Configuration.instance();
    }

    @Override
    public void connectManuallyToDongle(Callback<Void> apiCallback) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // Passes no specific dongle.
        connectManuallyToDongle(null, manageCallback(apiCallback));
    }

    @Override
    @NonNull
    public CallbackGroup createCallbackGroup() {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        // A new group for tagging callbacks; cancelCallbacksInGroup later stops delivery to every
        // callback in that group.
        return apiCallbackManager.getNewCallbackGroup();
    }


    @Override
    public void cancelCallbacksInGroup(CallbackGroup callbackGroup) {
        if (!isInitialized()) {
            throw new IllegalStateException(API_IS_NOT_INITIALIZED);
        }
        apiCallbackManager.cancelCallbacks(callbackGroup);
    }

    /**
     * Every asynchronous public method sends its callback through here, so each callback can
     * belong to a cancellable group.
     */
    private <T> Callback<T> manageCallback(Callback<T> apiCallback) {
        return apiCallbackManager.getManagedCallback(apiCallback);
    }

    /**
     * Returns true only when the collection mode is not device-controlled and the data is not
     * customer-managed. With no cached subscription both defaults apply, so the result is false.
     * getCollectionMode throws before initialization.
     */
    public Boolean isVehicleDataPayloadEncrypted() {
        if (getCollectionMode() == SubscriptionCollectionMode.DEVICE_CONTROLLED) {//device-controlled collection - payload isn't encrypted
            return false;
        }
        if (getDataManagedBy() == SubscriptionDataManagedBy.CUSTOMER) {//customer-managed data - payload isn't encrypted
            return false;
        }
        return true;
    }
}
