/*
 * Retries each OkHttp call up to three times, waiting 1000 ms times the try number between
 * attempts. It stops retrying as soon as the SDK reports no network, the failure message is
 * "Canceled", or the third try fails. The last exception is then rethrown unchanged.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retry interceptor, execute request few times when network connection problem
 */
public class RetryInterceptor implements Interceptor {

	private static final String TAG = "NET";

	private static final int MAX_TRY_COUNT = 3;
	private static final int RETRY_BACKOFF_DELAY = 1000; // ms

	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Request request = chain.request();

		Response response = null;

		// try the request
		for (int tryCount = 1; tryCount <= MAX_TRY_COUNT; tryCount++) {
			try {
				MobileLogger.d(TAG, "Proceeding, try: " + tryCount);
				response = chain.proceed(request);
				break; // request successful
			} catch (final Exception e) {
				MobileLogger.i(TAG, "Error while proceeding request: " + e.getMessage(), e);

				// Socket timeouts are retried here just like any other exception.
				if (!SDKApi.INSTANCE.getNetworkStatus()
						|| "Canceled".equalsIgnoreCase(e.getMessage())
						|| tryCount >= MAX_TRY_COUNT // this is the last try
						) {
					throw e; // rethrow and let the caller handle this explicitly
				}
			}
			// sleep a bit and then the loop will continue
			try {
				// Waits 1000 ms after the first failure and 2000 ms after the second.
				Thread.sleep(RETRY_BACKOFF_DELAY * tryCount);
			} catch (final InterruptedException e) {
				throw new RuntimeException(e);
			}
		} 
		return response;
	}
}
