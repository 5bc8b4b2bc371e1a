/*
 * Sends a JSON string as an HTTP POST through OkHttp and reports the outcome on a TApiCallback,
 * and separately classifies a caught exception as a network-connectivity failure. The post method
 * builds a fresh client for each call, assembles the body and request with the private helpers,
 * then runs the call synchronously. HTTP 204 maps to onSuccess(null); any other status, or no
 * response at all, maps to onError.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {

    final private static MobileLogger logger = MobileLogger.forNetworkClient().inClass("Network-Utils");

    public static void postJsonBodyDataToUrlWithEndpoint(final String requestBody, final String baseUrl,
                                                         @Nullable final String endpoint, final String token,
                                                         final TApiCallback<Void> callback) {

        // A new client is built on each call from the SDK's context, so nothing is shared or
        // cached between posts.
        final OkHttpClient client = OkHttpBuilderUtils.createBasic(SDKApi.INSTANCE.getContext()).build();
        final RequestBody formBody = getRequestBody(requestBody);
        logger.atTrace().log("Custom request body: ", requestBody);
        // URL example: base "b" with endpoint "e" gives "b/e"; a null endpoint gives "b"; an empty
        // endpoint gives "b/" because only null is checked.
        Request request = getRequest(baseUrl, endpoint, token, formBody);
        logger.atTrace().log("Custom request: ", request.toString());

        Response mResponse = null;
        try {
            // execute() blocks the calling thread until the server answers or the call fails; an
            // IOException is only logged and leaves mResponse null, so the else branch below
            // reports it as an empty response.
            mResponse = client.newCall(request).execute();
        } catch (IOException e) {
            logger.atDebug().withCause(e).log("Exception with sending vehicle data occured.");
        }

        if (mResponse != null) {
            int responseCode = mResponse.code();
            logger.atDebug().log("Response code: ", responseCode);
            // Only 204 No Content counts as success; every other code, including 200, goes to
            // onError carrying that code.
            switch (responseCode) {
                case 204:
                    callback.onSuccess(null);
                    break;
                default:
                    Throwable throwable = new IllegalStateException("Wrong response: " + responseCode);
                    logger.atWarning().withCause(throwable).log("Error response: ", mResponse);
                    callback.onError(NetworkError.createUnexpectedNetworkResponse(responseCode, "Wrong response"));
            }
        } else {
            // In this method a missing response comes only from an IOException in execute().
            Throwable throwable = NetworkError.EMPTY_RESPONSE.create();
            logger.atWarning().withCause(throwable).log("Empty response.");
            callback.onError(throwable);
        }
    }

    /**
     * Prefixes a non-empty endpoint with a slash; null and empty strings come back unchanged.
     */
    private static String maybeFixEndpoint(String endpoint) {
        if (endpoint != null && !endpoint.isEmpty()) {
            endpoint = "/" + endpoint;
        }
        return endpoint;
    }

    private static Request getRequest(final String url, @Nullable final String optionalEndpoint,
                                      final String token, final RequestBody requestBody) {
        // The token is sent verbatim as the Authorization value; no scheme prefix is added here.
        final String suffix = optionalEndpoint == null ? "" : ("/" + optionalEndpoint);
        final String resolvedUrl = url + suffix;
        return new Request.Builder()
                .url(resolvedUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .post(requestBody)
                .build();
    }

    @NonNull
    private static RequestBody getRequestBody(final String jsonBody) {
        // The string is sent as is with an application/json media type; no JSON validation happens
        // here.
        return RequestBody.create(MediaType.parse("application/json"), jsonBody);
    }

    /**
     * Returns true only for an IOException whose runtime class is exactly one of the listed types;
     * because classes are compared with ==, a subclass of a listed type that is not itself listed
     * returns false, and null fails the instanceof check and returns false.
     */
    public static boolean isNetworkConnectionStabilityIssue(Throwable caught) {
        if(!(caught instanceof IOException)){
            return false;
        }

        Class[] networkExceptions = {
                BindException.class, ClosedChannelException.class, ConnectException.class, InterruptedIOException.class,
                NoRouteToHostException.class, PortUnreachableException.class, ProtocolException.class,
                SocketException.class, SocketTimeoutException.class, UnknownHostException.class, UnknownServiceException.class
        };
        
        for (Class networkException : networkExceptions) {
            if (networkException == caught.getClass()) {
                return true;
            }
        }
        return false;
    }
}
