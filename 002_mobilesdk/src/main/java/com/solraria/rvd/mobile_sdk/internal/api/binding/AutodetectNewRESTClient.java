/*
 * Serves the autodetect steps of the binding service by turning each AutodetectClient call into a
 * Retrofit call on AutodetectNewApi and enqueuing it, so every method returns at once and the
 * result reaches the caller's TApiCallback later through a RetrofitApiCallback wrapper. The api
 * proxy built in the constructor is the only state, and all methods share it. Both tree-model
 * methods hit the same endpoint and differ only in whether an engine code is sent.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SSLIConfig;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

class AutodetectNewRESTClient extends AbstractClient implements AutodetectClient {

    /**
     * Retrofit proxy assigned once in the constructor; every request method goes through it.
     */
    private AutodetectNewApi api;

    AutodetectNewRESTClient(Context ctx, ApiClient apiClient) {
        // A null ApiClient falls back to a fresh client for ServiceType.BINDING built from ctx, so
        // the factory may pass null.
        if(apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(AutodetectNewApi.class);
    }

    @Override
    public void getAutoDetectTreeModel(String countryCode, String binding, String kType, final TApiCallback<InitialAutodetectPackageResponse> callback) {
        // The locale comes from the SDK-wide context in SDKApi.INSTANCE, not from the ctx given to
        // the constructor.
        String userLocale = AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext());
        // Passing null for engineCode makes Retrofit leave that query parameter out, so the
        // backend gets only binding, locale and ktype.
        api.getAutoDetectTreeModel(countryCode, binding, userLocale, kType, null).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getAutoDetectTreeModelWithEngineCode(String countryCode, String binding, String kType, String engineCode, TApiCallback<InitialAutodetectPackageResponse> callback) {
        String userLocale = AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext());
        api.getAutoDetectTreeModel(countryCode, binding, userLocale, kType, engineCode).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getEcuConfigPackage(String countryCode, String binding, Integer coverageRelease, Short maxNumberOfEcus, Long maxPackageSize, EcuConfigPackageRequest ecuConfigPackage, TApiCallback<EcuConfigPackageResponse> callback) {
        // The request is serialized with the shared Gson instance and sent as a String body, while
        // lookup and getSSLIConfig hand their request objects to Retrofit to convert.
        String jsonString = GsonUtils.getJson().toJson(ecuConfigPackage);
        api.getEcuConfigPackage(countryCode, binding, coverageRelease, maxNumberOfEcus, maxPackageSize, jsonString).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void lookup(String countryCode, String binding, Integer coverageRelease, MultiLookupRequest request, TApiCallback<MultiLookupResponse> callback) {
        api.lookup(countryCode, binding, coverageRelease, request).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getSSLIConfig(String countryCode, String binding, Integer coverageRelease, EcuConfigPackageRequest ecuConfigs, TApiCallback<SSLIConfig> callback) {
        api.getSSLIConfig(countryCode, binding, coverageRelease, ecuConfigs).enqueue(new RetrofitApiCallback<>(callback));
    }
}
