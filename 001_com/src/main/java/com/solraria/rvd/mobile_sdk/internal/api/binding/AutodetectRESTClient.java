/*
 * Deprecated AutodetectClient implementation backed by the AutodetectApi Retrofit service. Like
 * the old client, it URL-encodes the ECU JSON before sending it. Like the new client, it adds the
 * user locale, read from SDKApi.INSTANCE's context, to both autodetect tree requests, which here
 * use separate service methods. Each method enqueues its call and forwards success or failure to
 * the caller's TApiCallback through a RetrofitCallback, skipping delivery when that callback is
 * null.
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
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;

@Deprecated
class AutodetectRESTClient extends AbstractClient implements AutodetectClient {

    private static final String TAG = "AutodetectRESTClient";
    /**
     * Set once in the constructor from the resolved ApiClient and shared by all four request
     * methods.
     */
    private AutodetectApi api;

    /**
     * Passes null for the ApiClient, so the second constructor builds one for ServiceType.BINDING
     * from ctx.
     */
    AutodetectRESTClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * A caller-supplied ApiClient bypasses ApiClientFactory entirely, and ctx is then not used.
     */
    AutodetectRESTClient(Context ctx, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(AutodetectApi.class);
    }

    @Override
    public void getAutoDetectTreeModel(String countryCode, String bindingReference, String kType,
                                       final TApiCallback<InitialAutodetectPackageResponse> callback) {

        // The locale is looked up on every call from the SDK-wide context, not from the ctx given
        // at construction.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModel(countryCode,
                bindingReference, AndroidUtils.getUserLocale(SDKApi.INSTANCE.getContext()), kType);
        call.enqueue(new RetrofitCallback<InitialAutodetectPackageResponse>() {
            @Override
            public void onResponse2(InitialAutodetectPackageResponse obj) {
                // If callback is null the response is simply dropped, though the call is still
                // made.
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
        // Unlike the new client, the engine-code variant calls its own service method rather than
        // reusing the plain one with a value in place of null.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModelWithEngineCode(countryCode,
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
        // GsonUtils produces the JSON text, which is then percent-encoded below.
        final String jsonString = GsonUtils.getJson().toJson(ecuJson);
        String jsonStringEncoded;
        try {
            // Encoded as UTF-8 form data, so braces, quotes and colons become escapes: {"k":"v"}
            // turns into %7B%22k%22%3A%22v%22%7D.
            jsonStringEncoded = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // If encoding fails, a warning is logged and the unencoded JSON is used, so the
            // request is still enqueued.
            MobileLogger.w(TAG, "Error while URLEncoding: " + uee.getMessage(), uee);
            jsonStringEncoded = jsonString;
        }
        Call<EcuConfigPackageResponse> call = api.getEcuConfigPackage(countryCode, bindingReference, coverageRelease, jsonStringEncoded);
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
        // The MultiLookupRequest is passed through as the body object; only the ECU config call
        // serializes by hand.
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
