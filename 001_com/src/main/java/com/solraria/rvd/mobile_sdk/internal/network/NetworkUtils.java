/*
 * Sends a JSON text as an HTTP POST and reports the outcome to a callback.
 * postJsonBodyDataToUrlWithEndpoint builds a fresh OkHttp client from
 * OkHttpBuilderUtils.createBasic for each call and composes the request with getRequest and
 * getRequestBody. It runs the call synchronously, so the calling thread blocks until the server
 * answers or the call fails, and the callback then runs on that same thread.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {

    public static String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Only status 204 counts as success, and the callback receives that code; any other status,
     * including 200, becomes an unexpected-network-response error carrying the code.
     */
    public static void postJsonBodyDataToUrlWithEndpoint(String requestText, String rootUrl, String endPoint,
                                                         TApiCallback<Integer> apiCallback) {

        OkHttpClient.Builder builder = OkHttpBuilderUtils.createBasic(SDKApi.INSTANCE.getContext());
        OkHttpClient client = builder.build();

        MobileLogger.t(TAG, "Custom request body: " + requestText);

        Request request = getRequest(rootUrl, endPoint, getRequestBody(requestText));
        MobileLogger.t(TAG, "Custom request: " + request.toString());

        Response response = null;

        try {
            // execute() blocks. An IOException is only logged here and leaves response null, so it
            // is reported below as an empty-response error and the original exception does not
            // reach the callback.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            MobileLogger.d(TAG, "Exception with sending vehicle data occured: " + e.toString());
        }
        if (response != null) {
            int code = response.code();
            MobileLogger.d(TAG, null, "response, code: " + code);
            if (code == 204) {
                apiCallback.onSuccess(code);
            } else {
                MobileLogger.w(TAG, "Error response:" + response.toString());
                Throwable t = new IllegalStateException("Wrong response: " + code);
                MobileLogger.w(TAG, null, t.getMessage(), t);
                apiCallback.onError(SDKExceptionCategory.NetworkErrorType.createUnexpectedNetworkResponse(code, "Wrong response"));
            }
        } else {
            Throwable t = SDKExceptionCategory.NetworkErrorType.EMPTY_RESPONSE.getSDKException();
            MobileLogger.w(TAG, null, t.getMessage(), t);
            apiCallback.onError(t);
        }
    }

    @NonNull
    private static RequestBody getRequestBody(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    private static String maybeFixEndpoint(String endpoint) {
        if (endpoint != null && !endpoint.isEmpty()) {
            endpoint = "/" + endpoint;
        }
        return endpoint;
    }

    private static Request getRequest(String root_url, String endpoint, RequestBody mRequestBody) {
        // The URL is root_url alone when endpoint is null, otherwise root_url + "/" + endpoint, so
        // root "r" and endpoint "e" give "r/e", and an empty endpoint gives "r/".
        return new Request.Builder()
                .url(endpoint == null ? root_url : root_url + "/" + endpoint)
                .addHeader("Content-Type", "application/json")
                .post(mRequestBody)
                .build();

    }
}
