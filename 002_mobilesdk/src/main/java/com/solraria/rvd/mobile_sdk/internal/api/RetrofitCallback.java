/*
 * Base Retrofit callback that turns an asynchronous call's outcome into two simpler hooks.
 * onResponse2 receives the body of a successful call. onFailure2 receives an SDK error built from
 * the HTTP status, the backend's JSON error message or the transport exception. The error handling
 * matches RetrofitCall's synchronous path, including setting the force-new-token flag on a 401, so
 * subclasses implement only the two hooks.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 *
 * general infrastructural retrofit callback, which must be cascaded in client interface to allow custom callback
 * (see RetrofitApiCallback as example)
 *
 * @param <T>
 */
public abstract class RetrofitCallback<T> implements retrofit2.Callback<T> {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("RETROFIT-CALLBACK");

    @Override
    public void onResponse(retrofit2.Call<T> call, retrofit2.Response<T> response) {
        if (response != null) {
            if (response.isSuccessful()) {
                onResponse2(response.body());
            } else {
                final ResponseBody body = response.errorBody();
                if (response.code() == 401) {
                    AbstractSession.setForceNewToken();
                }
                // The JSON check accepts only type application with subtype json, ignoring
                // parameters. Anything else logs the raw body and uses the HTTP status message.
                if (body != null && body.contentType() != null && "application".equalsIgnoreCase(body.contentType().type()) && "json".equalsIgnoreCase(body.contentType().subtype())) {
                    try {
                        final ErrorBody errorBody = GsonUtils.getJson().fromJson(body.string(), ErrorBody.class);
                        final String message;
                        if (errorBody != null) {
                            message = errorBody.message;
                        } else {
                            message = response.message();
                        }
                        onFailure2(NetworkError.createUnexpectedNetworkResponse(response.code(), message));
                    } catch (Exception e) {
                        // Any parse error, including a malformed body, falls back to the status
                        // code with the HTTP reason phrase.
                        logger.atWarning().withCause(e).log("Error during parsing BE error body.");
                        onFailure2(NetworkError.createUnexpectedNetworkResponse(response.code(), response.message()));
                    }
                } else {
                    try {
                        logger.atWarning().log("Error without json error object, body: ", body.string());
                    } catch (IOException e) {
                        logger.atWarning().log("Error without json error object, body: ", body.toString());
                    }
                    onFailure2(NetworkError.createUnexpectedNetworkResponse(response.code(), response.message()));
                }
            }
        } else {
            // A null response is reported as success with a null body, not as a failure.
            logger.atInfo().log("Empty response.");
            onResponse2(null);
        }
    }

    @Override
    public void onFailure(retrofit2.Call<T> call, Throwable t) {
        if (t != null) {
            logger.atInfo().withCause(t).log("On retrofit callback failure.");
        } else {
            logger.atInfo().log("On retrofit callback failure.");
        }
        // Transport failures and cancellations reach onFailure2 only after NetworkError has
        // wrapped them.
        onFailure2(NetworkError.wrapException(t));
    }

    /**
     * Called with the decoded body, which may be null for an empty response.
     */
    public abstract void onResponse2(T response);

    public abstract void onFailure2(Throwable error);
}
