/*
 * Implements AutodetectClient on top of AutodetectNewApi: each method builds a Retrofit call,
 * enqueues it, and relays the outcome to the caller's TApiCallback through a RetrofitCallback
 * adapter. Both tree methods share the one GET endpoint and differ only in whether an engine code
 * is passed, and both add the user locale read from SDKApi.INSTANCE's context. The ECU config
 * request is serialized with GsonUtils and posted as a JSON string. The Retrofit service is
 * created once in the constructor and reused by every call.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import retrofit2.Call;

class AutodetectNewRESTClient extends AbstractClient implements AutodetectClient {

    private static final String TAG = "AutodetectNewRESTClient";
    /**
     * Set only in the constructor, from the resolved ApiClient; all four request methods enqueue
     * their calls on it.
     */
    private AutodetectNewApi api;

    /**
     * Delegates with a null ApiClient, so the other constructor builds a BINDING one from ctx.
     */
    AutodetectNewRESTClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * ctx is used only when apiClient is null; a supplied ApiClient is used as it is.
     */
    AutodetectNewRESTClient(Context ctx, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(AutodetectNewApi.class);
    }

    @Override
    public void getAutoDetectTreeModel(String countryCode, String bindingReference, String kType,
                                       final TApiCallback<InitialAutodetectPackageResponse> callback) {

        // Passing null as engineCode leaves the engineCode query parameter out, making this the
        // plain tree request; the locale comes from SDKApi.INSTANCE's context rather than from the
        // constructor's ctx.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModel(countryCode,
                bindingReference, AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()), kType, null);
        call.enqueue(new RetrofitCallback<InitialAutodetectPackageResponse>() {
            @Override
            public void onResponse2(InitialAutodetectPackageResponse obj) {
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void getAutoDetectTreeModelWithEngineCode(String countryCode, String bindingReference, String kType, String engineCode,
                                                     final TApiCallback<InitialAutodetectPackageResponse> callback) {
        // Same endpoint as getAutoDetectTreeModel, now with engineCode filled in; a null
        // engineCode here would produce the same request as the plain call.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModel(countryCode,
                bindingReference, AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()), kType, engineCode);
        call.enqueue(new RetrofitCallback<InitialAutodetectPackageResponse>() {
            @Override
            public void onResponse2(InitialAutodetectPackageResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void getEcuConfigPackage(String countryCode, String bindingReference, Integer coverageRelease,
                                    EcuConfigPackageRequest ecuJson, final TApiCallback<EcuConfigPackageResponse> callback) {
        // Serialized here because the API method takes the body as a String; unlike the other two
        // clients, the JSON is not URL-encoded, since it travels in the body.
        final String jsonString = GsonUtils.getJson().toJson(ecuJson);

        Call<EcuConfigPackageResponse> call = api.getEcuConfigPackage(countryCode, bindingReference, coverageRelease, jsonString);
        call.enqueue(new RetrofitCallback<EcuConfigPackageResponse>() {
            @Override
            public void onResponse2(EcuConfigPackageResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void lookup(String countryCode, String bindingReference, Integer coverageRelease,
                       MultiLookupRequest request, final TApiCallback<MultiLookupResponse> callback) {
        // The request object is passed as the body itself, not serialized by hand as in
        // getEcuConfigPackage.
        Call<MultiLookupResponse> call = api.lookup(countryCode, bindingReference, coverageRelease, request);
        call.enqueue(new RetrofitCallback<MultiLookupResponse>() {
            @Override
            public void onResponse2(MultiLookupResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }
}
