/*
 * Adapts Retrofit's Callback to two simpler hooks. onResponse2 receives the body of a successful
 * response, and onFailure2 receives an SDK exception for every HTTP error or transport failure.
 * For error responses with a JSON body, the backend's ErrorBody message is used; otherwise the
 * HTTP status message is used. A 401 also flags the session so the next token request is not
 * served from cache.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorBody;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback
 * @param <T> data
 */
public abstract class RetrofitCallback<T> implements Callback<T>{

	public static final String TAG = "NET";

	@Override
	public void onResponse(@NonNull final Call<T> call, @NonNull final Response<T> dataWrapper) {
		// A null wrapper is passed on as a null body, not as a failure.
		if (dataWrapper == null) {
			MobileLogger.i(TAG, "Empty response");
			onResponse2(null);
		} else if (dataWrapper.isSuccessful()) {
			final T data = dataWrapper.body();
			onResponse2(data);
		} else {
			final ResponseBody errorBody = dataWrapper.errorBody();
			if (dataWrapper.code() == 401) {
				// mark that next token request is expected to be non cached
				AbstractSession.setForceNewToken();
			}
			// Type and subtype are compared separately and ignoring case, so "application/json;
			// charset=utf-8" also qualifies.
			if ((errorBody != null) && (errorBody.contentType() != null)
					&& "application".equalsIgnoreCase(errorBody.contentType().type())
					&& "json".equalsIgnoreCase(errorBody.contentType().subtype())) {
				try {
					// string() consumes the error body, so this read is the only one possible.
					final ErrorBody item = GsonUtils.getJson().fromJson(errorBody.string(), ErrorBody.class);
					final String  message;
					// If the JSON parses to null, the HTTP status message is used instead.
					if (item != null) {
						message = item.message;
					} else {
						message = dataWrapper.message();
					}
					onFailure2(SDKExceptionCategory.NetworkErrorType.createUnexpectedNetworkResponse(dataWrapper.code(), message));
				} catch (final Exception e) {
					MobileLogger.w(TAG, "Error during parsing BE error body: " + e.getMessage());
					onFailure2(SDKExceptionCategory.NetworkErrorType.createUnexpectedNetworkResponse(dataWrapper.code(), dataWrapper.message()));
				}
			} else {
				try {
					MobileLogger.w(TAG, "Error without json error object, body: " + errorBody.string());
				} catch (final IOException e) {
					MobileLogger.w(TAG, "Error without json error object, body: " + errorBody.toString());
				}
				onFailure2(SDKExceptionCategory.NetworkErrorType.createUnexpectedNetworkResponse(dataWrapper.code(), dataWrapper.message()));
			}
		}
	}

	@Override
	public void onFailure(@NonNull final Call<T> call, @Nullable final Throwable throwable) {
		MobileLogger.i(TAG, "onFailure, " + (throwable != null? throwable.getMessage() : ""), throwable);
		// The throwable, possibly null, is turned into an SDK exception by isHardwareException
		// before being handed to onFailure2.
		onFailure2(SDKExceptionCategory.NetworkErrorType.isHardwareException(throwable));
	}

	/**
	 * Handle response
	 * @param response
	 */
	public abstract void onResponse2(T response);
	/**
	 * Handle failure
	 * @param throwable
	 */
	public abstract void onFailure2(final Throwable throwable);
}
