/*
 * Runs a Retrofit call synchronously on the calling thread and turns the outcome into a body or an
 * SDKException. Transport IOExceptions, including those thrown by the interceptors, are wrapped by
 * NetworkError. HTTP error statuses become unexpected-response errors that carry the backend's
 * JSON message when there is one.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

public class RetrofitCall {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("RETROFIT-CALL");

    public static <T> T execute(retrofit2.Call<T> call) throws SDKException {
        try {
            retrofit2.Response<T> response = call.execute();
            return getResponseBodyOrThrowNetworkError(response);

        } catch (IOException e) {
            throw NetworkError.wrapException(e);
        }
    }

    private static <T> T getResponseBodyOrThrowNetworkError(retrofit2.Response<T> response) throws SDKException {
        if (response != null) {
            if (response.isSuccessful()) {
                // A successful status can still return a null body, for example a 204 with no
                // content.
                return response.body();
            } else {
                final ResponseBody body = response.errorBody();
                if (response.code() == 401) {
                    // The force-new-token flag is set for every 401, whatever the body holds, and
                    // before any exception is thrown.
                    AbstractSession.setForceNewToken();
                }
                // Only a media type of application/json is parsed, with parameters such as charset
                // ignored. application/problem+json has subtype problem+json, so it takes the
                // plain branch.
                if (body != null && body.contentType() != null && "application".equalsIgnoreCase(body.contentType().type()) && "json".equalsIgnoreCase(body.contentType().subtype())) {
                    String message;
                    try {
                        final ErrorBody errorBody = GsonUtils.getJson().fromJson(body.string(), ErrorBody.class);
                        if (errorBody != null) {
                            message = errorBody.message;
                        } else {
                            // A JSON body that parses to null, such as the literal null, falls
                            // back to the HTTP status message.
                            message = response.message();
                        }

                    } catch (Exception e) {
                        logger.atWarning().withCause(e).log("Error during parsing backend error body.");
                        message = response.message();
                    }
                    throw NetworkError.createUnexpectedNetworkResponse(response.code(), message);
                } else {
                    try {
                        logger.atWarning().log("Error without json error object, body: ", body.string());
                    } catch (IOException e) {
                        logger.atWarning().log("Error without json error object, body: ", body.toString());
                    }
                    throw NetworkError.createUnexpectedNetworkResponse(response.code(), response.message());
                }
            }
        } else {
            throw NetworkError.EMPTY_RESPONSE.create();
        }
    }
}
