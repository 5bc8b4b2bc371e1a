/*
 * Resolves the base URLs of the SDK's backend services and keeps them in one shared
 * ServiceDiscoveryEntity. maybeInit first loads a cached entity through the configuration
 * repository. It then downloads the SD JSON on a background thread, adapts the APD and DCS URLs,
 * saves the result back to the cache and copies it into mModel. initState records how far that
 * got, and getModel and isInitialized read it. Test mode and DEV_DONOT_USE_SD skip both cache and
 * network, and on the success paths and after a failed download, URL overrides stored in
 * SharedPreferences are laid over the model.
 */
package com.solraria.rvd.mobile_sdk.internal.network.sd;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.ServiceDiscoveryDataMapper;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceDiscovery {
    private static final String TAG = "SDK";

    /**
     * Location of the SD JSON that GetModelFromUrlRunnable downloads, unless a non-empty URL is
     * stored under KEY_SD_STAGE_URL_MANUAL, in which case that URL is used for the download.
     */
    public static final String DEFAULT_SD_URL = "https://portal.sd-service.example/sd.json";

    /**
     * Set to true to use the v2 APD authenticate endpoint instead of v1
     */
    public static final boolean DEV_USE_V2_APD = false;

    /**
     * Set to true if you wish to use test url's set in SharedPreferences
     * Shared keys
     */
    public static boolean DEV_DONOT_USE_SD = false;

    /**
     * SharedPreferences keys for developer overrides: KEY_SD_STAGE_URL_MANUAL replaces the SD file
     * URL itself, and each of the others replaces one endpoint URL in
     * maybeReplaceModelWithTestData.
     */
    public static final String KEY_SD_STAGE_URL_MANUAL = "client_config_key_sd_stage_url";
    public static final String KEY_DEVICE_AUTH_URL = "client_config_key_apd_url";
    public static final String KEY_MASTER_DATA_URL = "client_config_key_master_data_url";
    public static final String KEY_DCS_URL = "client_config_key_dcs_url";
    public static final String KEY_BINDING_URL = "client_config_key_binding_url";
    public static final String KEY_HDP_URL = "client_config_key_hdp_url";
    public static final String KEY_REPORTS_URL = "client_config_key_reports_url";
    public static final String KEY_DATA_ROUTER_URL = "client_config_key_geolocation_url";
    /**
     * Same key string as KEY_DATA_ROUTER_URL, so one stored value overrides both the data router
     * URL and the geolocation resolver URL.
     */
    public static final String KEY_GEOLOCATION_RESOLVER_URL = KEY_DATA_ROUTER_URL;

    public static final String API_DCS_SUFFIX = "dcs-rest/rest/";

    /**
     * NOT_INITIALIZED until maybeInit runs (or test mode sets OK), INITIALIZED_FROM_CACHE when a
     * cached entity was loaded but no download result has been applied, ERROR when a path ends in
     * onError, OK once the model is final.
     */
    private enum InitializationState {
        NOT_INITIALIZED, INITIALIZED_FROM_CACHE, ERROR, OK
    }

    /**
     * Only OK short-circuits maybeInit; any other state, including INITIALIZED_FROM_CACHE and
     * ERROR, makes the next call repeat the cache load and the download.
     */
    private InitializationState initState;

    // now just simple algorithm:
    // 1. retrieve model
    // 2. try to download model from SD url
    private ServiceDiscoveryEntity mModel = new ServiceDiscoveryEntity();

    /**
     * In test mode the model is filled with fixed endpoints and marked OK, so maybeInit reports
     * success at once without cache, network or SharedPreferences overrides.
     */
    public ServiceDiscovery() {
        initState = InitializationState.NOT_INITIALIZED;
        if (SDKApi.INSTANCE.isTestMode()) {
            mModel.setApd("https://apd.uat.backend.example/");
            mModel.setBinding("https://binding-gateway.example/prelive/");
            mModel.setDcs("https://dcs.uat.backend.example/");
            mModel.setHdp("https://hdp.uat.backend.example/");
            mModel.setMaster_data("https://api.backend.example/v1/");
            mModel.setReports("https://reporting.backend.example/v1/");
            mModel.setData_router("https://router-gateway.example/prelive/");
            mModel.setGeolocation_resolver("https://example.com/");
            initState = InitializationState.OK;
        }
    }

    /**
     * Reports success(true) when no download is needed or a downloaded model was applied,
     * success(false) when only the cached entity could be used, and onError otherwise. The method
     * is synchronized, but the cache and download callbacks below may complete after it returns,
     * and the download result arrives on the worker thread created by getModelFromUrl.
     */
    public synchronized void maybeInit(TApiCallback<Boolean> callback) {
        if (initState != InitializationState.OK ) {
            // Developer switch: marks the model final with no cache or download, so only the
            // SharedPreferences overrides change the currently held entity.
            if (ServiceDiscovery.DEV_DONOT_USE_SD) {
                initState = InitializationState.OK;
                maybeReplaceModelWithTestData();
                callback.onSuccess(true);
            } else {
                SDKApi.INSTANCE.getSdkConfigurationRepo().getServiceDiscoveryFromCache(new TApiCallback<ServiceDiscoveryEntity>() {
                    @Override
                    public void onSuccess(final ServiceDiscoveryEntity entity) {
                        // A null cache result is not an error; the download still runs and decides
                        // the outcome.
                        if (entity != null) {
                            mModel = entity;
                            initState = InitializationState.INITIALIZED_FROM_CACHE;
                        }

                        // The download runs even after a cache hit, so fresh values replace the
                        // cached ones when they arrive.
                        getModelFromUrl(new TApiCallback<ServiceDiscoveryEntity>() {
                            @Override
                            public void onSuccess(final ServiceDiscoveryEntity model) {
                                if (model != null) {

                                    // transforms - TODO here? or on demand just when used?
                                    if (model.getApd() != null) {
                                        model.setApd(model.getApd() + "apd/v" + (DEV_USE_V2_APD ? "2" : "1") + "/authenticate");
                                    }
                                    if (model.getDcs() != null) {
                                        model.setDcs(model.getDcs() + API_DCS_SUFFIX);
                                    }

                                    // The download is applied only after the cache write succeeds;
                                    // if saving fails, the downloaded values are dropped, the
                                    // state becomes ERROR and the callback gets the save error.
                                    SDKApi.INSTANCE.getSdkConfigurationRepo().saveServiceDiscoveryToCache(model, new TApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void handle) {
                                            // A missing endpoint is only logged, and
                                            // initialization still ends in OK.
                                            boolean allEndpointsFound = (!Utils.isNullOrEmpty(model.getApd()) && !Utils.isNullOrEmpty(model.getBinding()) &&
                                                    !Utils.isNullOrEmpty(model.getMaster_data()) && !Utils.isNullOrEmpty(model.getHdp()) &&
                                                    !Utils.isNullOrEmpty(model.getDcs()) && !Utils.isNullOrEmpty(model.getGeolocation_resolver()) &&
                                                    !Utils.isNullOrEmpty(model.getData_router()) && !Utils.isNullOrEmpty(model.getReports()));

                                            if (!allEndpointsFound) {
                                                MobileLogger.w(TAG, null, "Not all endpoint were found, SD: " + model, null, "S_D");
                                            }

                                            // Fields are copied into the existing mModel instead
                                            // of replacing the reference, so an entity already
                                            // returned by getModel sees the new URLs.
                                            mModel.setApd(model.getApd());
                                            mModel.setBinding(model.getBinding());
                                            mModel.setMaster_data(model.getMaster_data());
                                            mModel.setHdp(model.getHdp());
                                            mModel.setDcs(model.getDcs());
                                            mModel.setReports(model.getReports());
                                            mModel.setData_router(model.getData_router());
                                            mModel.setGeolocation_resolver(model.getGeolocation_resolver());

                                            // Overrides must come after the copy, otherwise the
                                            // downloaded values would overwrite them.
                                            maybeReplaceModelWithTestData();
                                            initState = InitializationState.OK;
                                            callback.onSuccess(true);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            initState = InitializationState.ERROR;
                                            callback.onError(error);
                                        }
                                    });
                                } else {
                                    // A null parsed model becomes success(false) when a cached
                                    // entity is in place, and an empty-response error otherwise.
                                    if (initState == InitializationState.INITIALIZED_FROM_CACHE) {
                                        maybeReplaceModelWithTestData();
                                        callback.onSuccess(false);
                                    } else {
                                        initState = InitializationState.ERROR;
                                        // TODO specify error
                                        callback.onError(SDKExceptionCategory.NetworkErrorType.EMPTY_RESPONSE.getSDKException());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Overrides are applied before the cache check, so they take
                                // effect even when this path ends in an error.
                                maybeReplaceModelWithTestData();

                                if (initState == InitializationState.INITIALIZED_FROM_CACHE) {
                                    callback.onSuccess(false);
                                } else {
                                    initState = InitializationState.ERROR;
                                    // When getNetworkStatus returns false, the download error is
                                    // replaced by an internet-required SDK error.
                                    if (SDKApi.INSTANCE.getNetworkStatus()) {
                                        callback.onError(error);
                                    } else {
                                        callback.onError(
                                                SDKExceptionCategory.NetworkErrorType.NO_INTERNET_CONNECTION.wrapSDKError(
                                                        new SDKError(EError.INTERNET_CONNECTION_REQUIRED)));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed cache read ends initialization without attempting the download.
                        initState = InitializationState.ERROR;
                        callback.onError(error);
                    }
                });
            }
        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Each call creates a new single-thread executor and runs one download on it, so the callback
     * is invoked on that worker thread rather than on the caller's.
     */
    void getModelFromUrl(@NonNull TApiCallback<ServiceDiscoveryEntity> callback) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new GetModelFromUrlRunnable(callback));
    }

// --------------------------------- Overridden values from SharedPreferences, for dev & debug ----------------------------------
    private void maybeReplaceModelWithTestData() {
        // Each model URL is replaced by any non-empty string stored under its key, and an empty or
        // absent value leaves the field as it is; without a context, or with a mocked one in unit
        // tests, nothing is read.
        Context context = SDKApi.INSTANCE.getContext();
        if (context == null || Utils.isMockObject(context)) {
            return; // no context = no shared prefs.
        }

        String testUrl;

        testUrl = SharedPreferenceUtils.getString(context, KEY_DEVICE_AUTH_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing 'APD' url with testing: " + testUrl, "S_D");
            mModel.setApd(testUrl);
        }

        testUrl = SharedPreferenceUtils.getString(context, KEY_BINDING_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing 'Binding' url with testing: " + testUrl, "S_D");
            mModel.setBinding(testUrl);
        }

        testUrl = SharedPreferenceUtils.getString(context, KEY_DCS_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing DCS url with testing: " + testUrl, "S_D");
            mModel.setDcs(testUrl);
        }

        testUrl = SharedPreferenceUtils.getString(context, KEY_HDP_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing HDP url with testing: " + testUrl, "S_D");
            mModel.setHdp(testUrl);
        }

        testUrl = SharedPreferenceUtils.getString(context, KEY_MASTER_DATA_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing MD url with testing: " + testUrl, "S_D");
            mModel.setMaster_data(testUrl);
        }

        testUrl = SharedPreferenceUtils.getString(context, KEY_REPORTS_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing REPORTS url with testing: " + testUrl, "S_D");
            mModel.setReports(testUrl);
        }

        // TODO test only? - add to override and console?
        testUrl = SharedPreferenceUtils.getString(context, KEY_DATA_ROUTER_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing REPORTS url with testing: " + testUrl, "S_D");
            mModel.setData_router(testUrl);
        }
        testUrl = SharedPreferenceUtils.getString(context, KEY_GEOLOCATION_RESOLVER_URL);
        if (Utils.isNotEmpty(testUrl)) {
            MobileLogger.d(TAG, null, "DEV, replacing GEOLOCATION url with testing: " + testUrl, "S_D");
            mModel.setGeolocation_resolver(testUrl);
        }
    }

// --------------------------------- Getters -------------------------------------------------------
    public ServiceDiscoveryEntity getModel() {
        // Throws only in NOT_INITIALIZED; after ERROR or a cache fallback it returns whatever
        // model is held, which may still be the empty default entity.
        checkInit();
        return mModel;
    }

    private void checkInit() {
        if (initState == InitializationState.NOT_INITIALIZED) {
            throw new IllegalStateException("Not initialized.");
        }
    }

    /**
     * True only in OK, so a model served from the cache after a failed download reports false
     * here.
     */
    public boolean isInitialized() {
        return initState == InitializationState.OK;
    }

    /**
     * Writes null under the SD URL key and the APD, master data, DCS, binding, HDP and reports
     * keys; URLs already applied to a ServiceDiscovery model stay until overrides are read again.
     */
    public static void resetTestUrls() {
        Context context = SDKApi.INSTANCE.getContext();
        if (context != null && !Utils.isMockObject(context)) {
            MobileLogger.d(TAG, null, "Resetting testing url's", "S_D");
            SharedPreferenceUtils.setString(context, KEY_SD_STAGE_URL_MANUAL, null);
            SharedPreferenceUtils.setString(context, KEY_DEVICE_AUTH_URL, null);
            SharedPreferenceUtils.setString(context, KEY_MASTER_DATA_URL, null);
            SharedPreferenceUtils.setString(context, KEY_DCS_URL, null);
            SharedPreferenceUtils.setString(context, KEY_BINDING_URL, null);
            SharedPreferenceUtils.setString(context, KEY_HDP_URL, null);
            SharedPreferenceUtils.setString(context, KEY_REPORTS_URL, null);
        } else {
            MobileLogger.i(TAG, null, "Empty or mocked context, aborting", "S_D");
        }
    }

    // --------------------- Runnable
    /**
     * Async download SD file
     */
    private static class GetModelFromUrlRunnable implements Runnable {

        private TApiCallback<ServiceDiscoveryEntity> mCallback;

        GetModelFromUrlRunnable(@NonNull TApiCallback<ServiceDiscoveryEntity> callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // Runs on the executor thread and reports the mapped entity on HTTP 200, and an error
            // for any other status, for a null response, or for anything thrown while building the
            // client, calling or parsing.
            MobileLogger.d(TAG, null, "starting download...", "S_D");

            // Note - once we want to download SD, we don't want to keep old token
            // even if it exists and might be proper.
            AbstractSession.setForceNewToken();

            try {
                OkHttpClient.Builder builder = OkHttpBuilderUtils.createDefault(SDKApi.INSTANCE.getContext());

                OkHttpClient client = builder.build();

                // apply URL properly if set in shared preferences
                String url = DEFAULT_SD_URL;
                Context context = SDKApi.INSTANCE.getContext();
                if (context != null && !Utils.isMockObject(context)) { // skip in UT if context is mocked - no prefs.
                    String testUrl = SharedPreferenceUtils.getString(context, KEY_SD_STAGE_URL_MANUAL);
                    if (Utils.isNotEmpty(testUrl)) {
                        MobileLogger.d(TAG, null, "DEV, replacing SD url with testing: " + testUrl, "S_D");
                        url = testUrl;
                    }
                }

                Request request = new Request.Builder().url(url).build();

                // execute() blocks this worker thread until a response arrives or the call fails
                // with an IOException, which the catch below reports.
                Response response = client.newCall(request).execute();
                if (response != null) {
                    int rCode = response.code();
                    MobileLogger.d(TAG, null, "response, code: " + rCode, "S_D");
                    if (rCode == 200) {
                        Gson gson = GsonUtils.getJson();
                        // The whole body is read as a string and parsed into the backend model,
                        // and ServiceDiscoveryDataMapper then turns it into the entity that the
                        // caller receives.
                        ServiceDiscoveryBackendModel model = gson.fromJson(response.body().string(), ServiceDiscoveryBackendModel.class);
                        mCallback.onSuccess(ServiceDiscoveryDataMapper.toEntity(model));
                    } else {
                        // Any status other than 200, including another 2xx code such as 204,
                        // becomes an error that carries the code, e.g. "Wrong response: 404".
                        Throwable error = new IllegalStateException("Wrong response: " + rCode);
                        MobileLogger.w(TAG, null, error.getMessage(), error, "S_D");
                        mCallback.onError(error);
                    }
                } else {
                    Throwable error = new IllegalStateException("Empty response");
                    MobileLogger.w(TAG, null, error.getMessage(), error, "S_D");
                    mCallback.onError(error);
                }
            } catch (Exception e) {
                MobileLogger.w(TAG, null, "Error during getting sd file: " + e.getMessage(), e, "S_D");
                mCallback.onError(e);
            }
        }
    }
}
