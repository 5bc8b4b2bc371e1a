/*
 * Implements AutodetectClient on top of AutodetectOldApi, mapping each interface method onto the
 * matching path-based endpoint. Every method builds a Retrofit call, enqueues it, and forwards
 * success or failure to the caller's TApiCallback, discarding the outcome when that callback is
 * null. Unlike the other two clients, this one sends no user locale. For the ECU config call, the
 * request is turned into JSON and URL-encoded so that it can travel in a URL path segment.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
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
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;

class AutodetectOldRESTClient extends AbstractClient implements AutodetectClient {

    private static final String TAG = "AutodetectOldRESTClient";
    /**
     * Built once in the constructor and reused for every request.
     */
    private AutodetectOldApi api;

    /**
     * Chains to the two-argument constructor with null, which triggers the BINDING fallback.
     */
    AutodetectOldRESTClient(Context ctx) {
        this(ctx, null);
    }

    /**
     * ctx is read only when apiClient is null, to build a client for ServiceType.BINDING.
     */
    AutodetectOldRESTClient(Context ctx, ApiClient apiClient) {
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(AutodetectOldApi.class);
    }

    @Override
    public void getAutoDetectTreeModel(String countryCode, String bindingReference, String kType,
                                       final TApiCallback<InitialAutodetectPackageResponse> callback) {

        // Only the country, binding reference and kType are sent, because this endpoint takes no
        // locale.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModel(countryCode,
                bindingReference, kType);
        call.enqueue(new RetrofitCallback<InitialAutodetectPackageResponse>() {
            @Override
            public void onResponse2(InitialAutodetectPackageResponse obj) {
                // A null callback is tolerated: the request is still sent and its outcome is
                // discarded.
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
        // Maps to its own path-based endpoint, with engineCode as a path segment instead of a
        // query parameter.
        Call<InitialAutodetectPackageResponse> call = api.getAutoDetectTreeModelWithEngineCode(countryCode,
                bindingReference, kType, engineCode);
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
        // Serialized first because the endpoint carries the ECU request in the URL path, not in a
        // body.
        final String jsonString = GsonUtils.getJson().toJson(ecuJson);
        String jsonStringEncoded;
        try {
            // Percent-encoding is needed because the API declares this path value as already
            // encoded; for example, the JSON {"a":1} is sent as %7B%22a%22%3A1%7D, and a space
            // would become +.
            jsonStringEncoded = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // If encoding fails, a warning is logged and the raw JSON is sent unencoded, so the
            // request still goes out.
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
        // The lookup request travels as a POST body, so unlike getEcuConfigPackage it needs no
        // manual serialization or encoding.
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
