/*
 * Resolves the base URLs of the SDK's backend services and keeps them in one mutable
 * ServiceDiscoveryEntity that getModel hands to callers. In test mode the constructor fills fixed
 * URLs and marks the state OK. Otherwise maybeInit must run first. It loads any cached entity,
 * then downloads the discovery JSON on a new single-thread executor and maps it through
 * ServiceDiscoveryDataMapper. A successful download appends the authenticate path to the apd URL,
 * caches the result, copies its fields into the model and applies per-service overrides stored in
 * shared preferences. A failure falls back to the cached model, reported as success(false), or
 * else moves to an error state.
 */
package com.solraria.rvd.mobile_sdk.internal.network.servicediscovery;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceDiscoveryConfigurator {

    private static final MobileLogger logger = MobileLogger.forSdk().inClass("Service-Discovery");

    /**
     * Default discovery endpoint; getServiceDiscoveryUrl returns it unless a non-empty override is
     * stored under KEY_SD_STAGE_URL_MANUAL.
     */
    public static final String SERVICE_DISCOVERY_URL = "https://portal.sdk-discovery.example/sd.json";

    /**
     * Shared-preference keys for developer overrides: resetTestUrls clears the first six, and
     * maybeReplaceModelWithTestData reads per-service overrides through them.
     */
    public static final String KEY_SD_STAGE_URL_MANUAL = "client_config_key_sd_stage_url";
    public static final String KEY_DEVICE_AUTH_URL = "client_config_key_apd_url";
    public static final String KEY_MASTER_DATA_URL = "client_config_key_master_data_url";
    public static final String KEY_BINDING_URL = "client_config_key_binding_url";
    public static final String KEY_HDP_URL = "client_config_key_hdp_url";
    public static final String KEY_REPORTS_URL = "client_config_key_reports_url";
    /**
     * KEY_DATA_ROUTER_URL and KEY_GEOLOCATION_RESOLVER_URL hold the same string, so a single
     * stored value acts as the override for both.
     */
    public static final String KEY_DATA_ROUTER_URL = "client_config_key_geolocation_url";
    public static final String KEY_GEOLOCATION_RESOLVER_URL = "client_config_key_geolocation_url";

    public static final String API_DCS_SUFFIX = "dcs-rest/rest/";

    /**
     * After a download maybeInit updates this object's fields in place, but a cache hit replaces
     * the reference, so a caller holding an earlier instance does not see later cache loads.
     */
    private ServiceDiscoveryEntity mModel = new ServiceDiscoveryEntity();

    /**
     * NOT_INITIALIZED makes getModel throw, INITIALIZED_FROM_CACHE lets a failed download still
     * report success(false), and only OK makes isInitialized return true.
     */
    private enum InitializationState {
        NOT_INITIALIZED,
        INITIALIZED_FROM_CACHE,
        ERROR,
        OK
    }

    private InitializationState initState;

    /**
     * In test mode the model gets fixed URLs and the state becomes OK, so getModel works without
     * calling maybeInit.
     */
    public ServiceDiscoveryConfigurator() {
        initState = InitializationState.NOT_INITIALIZED;

        if (SDKApi.INSTANCE.isTestMode()) {
            mModel.setApd("https://apd.uat.sdk-backend.example/");
            mModel.setBinding("https://binding-gateway.sdk-backend.example/prelive/");
            mModel.setHdp("https://hdp.uat.sdk-backend.example/");
            mModel.setMaster_data("https://api.sdk-backend.example/v1/");
            mModel.setReports("https://reporting.sdk-backend.example/v1/");
            mModel.setData_router("https://router-gateway.sdk-backend.example/prelive/");
            mModel.setGeolocation_resolver("https://example.com/");
            initState = InitializationState.OK;
        }
    }

    /**
     * Writes null under six override keys, the discovery URL and five services, but only when the
     * SDK context is present and not a mock object; otherwise it just logs.
     */
    public static void resetTestUrls() {
        Context ctx = SDKApi.INSTANCE.getContext();
        if (ctx != null && !Utils.isMockObject(ctx)) {
            logger.atDebug().log("Resetting testing url's");
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_SD_STAGE_URL_MANUAL, null);
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_DEVICE_AUTH_URL, null);
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_MASTER_DATA_URL, null);
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_BINDING_URL, null);
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_HDP_URL, null);
            SharedPreferenceUtils.setString(ctx, ServiceDiscoveryConfigurator.KEY_REPORTS_URL, null);
        } else {
            logger.atInfo().log("Can't reset testing url's. Empty or mocked context, aborting.");
        }
    }

    /**
     * A null or mocked context, or an empty stored value, yields SERVICE_DISCOVERY_URL; otherwise
     * the stored override is used.
     */
    public static String getServiceDiscoveryUrl() {
        Context context = SDKApi.INSTANCE.getContext();
        String url = SERVICE_DISCOVERY_URL;
        if (context != null && !Utils.isMockObject(context)) {
            String testUrl = SharedPreferenceUtils.getString(context, KEY_SD_STAGE_URL_MANUAL);
            if (Utils.isNotEmpty(testUrl)) {
                url = testUrl;
            }
        }
        return url;
    }

    /**
     * The lock covers only the cache lookup and the start of the download; both callback methods
     * later run on the executor thread, outside this lock, and change mModel and initState from
     * there. An OK state reports success(true) at once, and the method still goes on to the cache
     * load and download.
     */
    public synchronized void maybeInit(TApiCallback<Boolean> callback) {
        if (initState == InitializationState.OK) {
            callback.onSuccess(true);
        }

        // Installing a cached entity first lets getModel answer while the download runs, and it
        // lets a later failure fall back to that entity.
        ServiceDiscoveryEntity entity = SDKApi.INSTANCE.getSdkConfigurationRepo().getServiceDiscoveryFromCache();
        if (entity != null) {
            mModel = entity;
            initState = InitializationState.INITIALIZED_FROM_CACHE;
        }

        getModelFromUrl(new TApiCallback<ServiceDiscoveryEntity>() {
            @Override
            public void onSuccess(ServiceDiscoveryEntity model) {
                if (model != null) {
                    if (model.getApd() != null) {
                        model.setApd(model.getApd() + "apd/v3/authenticate");
                    }

                    // Saved after the apd suffix is added and before overrides are applied, so the
                    // cache holds the downloaded endpoints, not the developer overrides.
                    SDKApi.INSTANCE.getSdkConfigurationRepo().saveServiceDiscoveryToCache(model);

                    // Missing endpoints are only logged; their null values still overwrite the
                    // model fields below.
                    if (Utils.isNullOrEmpty(model.getApd())
                            || Utils.isNullOrEmpty(model.getBinding())
                            || Utils.isNullOrEmpty(model.getMaster_data())
                            || Utils.isNullOrEmpty(model.getHdp())
                            || Utils.isNullOrEmpty(model.getGeolocation_resolver())
                            || Utils.isNullOrEmpty(model.getData_router())
                            || Utils.isNullOrEmpty(model.getReports())) {
                        logger.atWarning().log("Not all endpoint were found, SD: ", model);
                    }

                    // When mModel is the cached instance, these setters change that cached object
                    // itself.
                    mModel.setApd(model.getApd());
                    mModel.setBinding(model.getBinding());
                    mModel.setMaster_data(model.getMaster_data());
                    mModel.setHdp(model.getHdp());
                    mModel.setReports(model.getReports());
                    mModel.setData_router(model.getData_router());
                    mModel.setGeolocation_resolver(model.getGeolocation_resolver());

                    // Overrides are applied after the copy, so stored developer URLs win over the
                    // downloaded ones.
                    maybeReplaceModelWithTestData();
                    initState = InitializationState.OK;
                    callback.onSuccess(true);
                } else {
                    // A null model comes from toEntity receiving a null backend model; with a
                    // cache loaded, the state stays INITIALIZED_FROM_CACHE and success(false)
                    // signals that the data came from the cache.
                    if (initState == InitializationState.INITIALIZED_FROM_CACHE) {
                        maybeReplaceModelWithTestData();
                        callback.onSuccess(false);
                    } else {
                        initState = InitializationState.ERROR;
                        callback.onError(NetworkError.EMPTY_RESPONSE.create());
                    }
                }
            }

            @Override
            public void onError(final Throwable th) {
                // Overrides are applied before the state check, so they take effect even when no
                // cache exists and an error is reported.
                maybeReplaceModelWithTestData();

                if (initState == InitializationState.INITIALIZED_FROM_CACHE) {
                    callback.onSuccess(false);
                } else {
                    initState = InitializationState.ERROR;
                    // When no network is available, the underlying exception is replaced with
                    // NO_INTERNET_CONNECTION.
                    if (SDKApi.INSTANCE.isNetworkAvailable()) {
                        callback.onError(th);
                    } else {
                        callback.onError(NetworkError.NO_INTERNET_CONNECTION.create());
                    }
                }
            }
        });
    }

    /**
     * Each call creates its own single-thread executor and returns at once; the callback is
     * invoked later on that thread.
     */
    void getModelFromUrl(@NonNull TApiCallback<ServiceDiscoveryEntity> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new GetModelFromUrlRunnable(callback));
    }

    private static class GetModelFromUrlRunnable implements Runnable {

        private TApiCallback<ServiceDiscoveryEntity> mCallback;

        GetModelFromUrlRunnable(@NonNull TApiCallback<ServiceDiscoveryEntity> callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            logger.atDebug().log("Starting download...");
            AbstractSession.setForceNewToken();

            try {
                // Builds the HTTP client from the SDK's default builder for the current context,
                // again on every download.
                final OkHttpClient.Builder okBuilder = OkHttpBuilderUtils.createDefault(SDKApi.INSTANCE.getContext());
                OkHttpClient client = okBuilder.build();

                final String url = getServiceDiscoveryUrl();
                Request request = new Request.Builder().url(url).build();

                Response response = client.newCall(request).execute();

                // Only status 200 is parsed; any other code, a null response, or any exception,
                // including a parse failure, goes to onError.
                if (response != null) {
                    int rCode = response.code();
                    logger.atDebug().log("Response code: ", rCode);
                    if (rCode == 200) {
                        // A body that Gson parses to null maps to a null entity, which maybeInit
                        // treats as an empty response.
                        ServiceDiscoveryBackendModel model = GsonUtils.getJson().fromJson(response.body().string(), ServiceDiscoveryBackendModel.class);
                        mCallback.onSuccess(ServiceDiscoveryDataMapper.toEntity(model));
                    } else {
                        Throwable th = new IllegalStateException("Wrong response: " + rCode);
                        logger.atWarning().withCause(th).log("Incorrect response code: {}, expected: 200", rCode);
                        mCallback.onError(th);
                    }
                } else {
                    Throwable th = new IllegalStateException("Empty response");
                    logger.atWarning().withCause(th).log("Acquired response is null.");
                    mCallback.onError(th);
                }
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Error during getting sd file.");
                mCallback.onError(e);
            }
        }
    }

    /**
     * Each non-empty value stored under an override key replaces the matching model field, and an
     * empty or missing value leaves the field unchanged. The geolocation key is read twice,
     * setting data_router and then geolocation_resolver.
     */
    private void maybeReplaceModelWithTestData() {
        Context ctx = SDKApi.INSTANCE.getContext();
        if (ctx != null && !Utils.isMockObject(ctx)) {
            String overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_DEVICE_AUTH_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing 'APD' url with testing: ", overrideUrl);
                mModel.setApd(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_BINDING_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing 'Binding' url with testing: ", overrideUrl);
                mModel.setBinding(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_HDP_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing HDP url with testing: ", overrideUrl);
                mModel.setHdp(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_MASTER_DATA_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing MD url with testing: ", overrideUrl);
                mModel.setMaster_data(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_REPORTS_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing REPORTS url with testing: ", overrideUrl);
                mModel.setReports(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_GEOLOCATION_RESOLVER_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing REPORTS url with testing: ", overrideUrl);
                mModel.setData_router(overrideUrl);
            }

            overrideUrl = SharedPreferenceUtils.getString(ctx, ServiceDiscoveryConfigurator.KEY_GEOLOCATION_RESOLVER_URL);
            if (Utils.isNotEmpty(overrideUrl)) {
                logger.atDebug().log("DEV, replacing GEOLOCATION url with testing: ", overrideUrl);
                mModel.setGeolocation_resolver(overrideUrl);
            }
        }
    }

    /**
     * Throws only in NOT_INITIALIZED; in the ERROR or cache state it still returns the model,
     * whose fields may be null.
     */
    public ServiceDiscoveryEntity getModel() {
        checkInit();
        return mModel;
    }

    private void checkInit() {
        if (initState == InitializationState.NOT_INITIALIZED) {
            throw new IllegalStateException("Not initialized.");
        }
    }

    /**
     * True after a successful download, or in test mode; a start that has only the cache returns
     * false.
     */
    public boolean isInitialized() {
        return initState == InitializationState.OK;
    }
}
