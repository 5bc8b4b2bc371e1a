/*
 * Runs each OkHttp call up to three times, sleeping 1 s and then 2 s between attempts. It retries
 * only while the SDK reports the network as up and the failure is not a cancel. A socket timeout
 * on the first proceed triggers a probe GET to the service discovery endpoint; if the probe
 * succeeds, the original request is sent once more. Each timeout on that path posts a
 * connection-problem event before it is rethrown. A timeout that reaches intercept is rethrown at
 * once and not retried.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retry interceptor with checking network connection if root request was timed out
 */
public class AdvancedRetryInterceptor implements Interceptor {
	
	private static final String TAG = "NET";

	private static final int MAX_TRY_COUNT = 3;
	
	/**
	 * Multiplied by the try number, so the waits are 1000 ms after try 1 and 2000 ms after try 2.
	 * No wait follows try 3, because by then the loop has either broken or thrown.
	 */
	private static final int RETRY_BACKOFF_DELAY = 1000; // ms
	
	/**
	 * Do request to check network connection
	 * 
	 * @param urlPath
	 * @return response
	 * @throws IOException
	 */
	private Response doGetForUrlPath(final String urlPath) throws IOException {
		// Keeps the latest failure, so after three failed probes the caller sees the most recent
		// IOException.
		IOException tmpEx = null;
		
		for (int i=0; i<MAX_TRY_COUNT; i++){
			try {
				// A fresh basic client is built from the SDK context on every probe attempt.
				final OkHttpClient.Builder clientBuilder = OkHttpBuilderUtils.createBasic(SDKApi.INSTANCE.getContext());
				final OkHttpClient clientWithoutCertChecks = clientBuilder.build();
				final Request req = new Request.Builder()
						.url(urlPath)
						.get()
						.build();			
				return clientWithoutCertChecks.newCall(req).execute();
			} catch (IOException e) {
				tmpEx = e;
			}
		}
		if (tmpEx != null) {
			throw tmpEx;
		}
		return null;
	}
	
	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Request request = chain.request();
		
		Response response = null;

		// try the request
		for (int tryCount = 1; tryCount <= MAX_TRY_COUNT; tryCount++) {
			try {
				MobileLogger.d(TAG, "Proceeding, try: " + tryCount + " for request: " + request);
				final Response originalResponse = doAndHandleTimeout(chain, request);
				response = originalResponse;
				break; // request successful
			} catch (final Exception e) {
				MobileLogger.i(TAG, "Error while proceeding request: " + e.getMessage(), e);

				// no retry on socket timeout
				if (e instanceof SocketTimeoutException) {
					throw e;
				}
				// Any other failure ends the loop if the SDK reports no network, if the message is
				// "Canceled" (compared ignoring case), or on the third try. Otherwise control
				// falls through to the backoff sleep.
				if (!SDKApi.INSTANCE.getNetworkStatus()
						|| "Canceled".equalsIgnoreCase(e.getMessage())
						|| tryCount >= MAX_TRY_COUNT // this is the last try
						) {
					throw e; // rethrow and let the caller handle this explicitly
				}
			}
			// sleep a bit and then the loop will continue
			try {
				Thread.sleep(RETRY_BACKOFF_DELAY * tryCount);
			} catch (final InterruptedException e) {
				// An interruption during the backoff is wrapped in an unchecked exception, so it
				// escapes intercept's IOException signature.
				throw new RuntimeException(e);
			}
		}
		// Covers a loop exit with no assigned response, reporting an UNKNOWN network error as the
		// cause.
		if (response == null) {
			throw new IOException("No handled exception", SDKExceptionCategory.NetworkErrorType.UNKNOWN.getSDKException());
		}
		return response;
	}
	
	/**
	 * Execute request and handle timeout
	 * 
	 * @param chain
	 * @param request
	 * @return response
	 * @throws IOException
	 */
	private Response doAndHandleTimeout(final Chain chain, final Request request) throws IOException{
		try {
			return chain.proceed(request);
		} catch (final SocketTimeoutException e) {
			MobileLogger.w(TAG, "Got timeout for:" + request);
			// check if network is stable, check with serviceDiscovery.json 
			// and retry if response is valid
			MobileLogger.w(TAG, "Checking network stability");
			// Only a timeout from the probe is caught here; any other IOException from the probe
			// propagates without posting an event.
			try {
				doGetForUrlPath("https://portal.service-discovery.example/sd.json");
			} catch (final SocketTimeoutException e2) {
				// for timeout send to outside
				MobileLogger.w(TAG, "Sending: " + IEventsInterface.Event.INTERNET_CONNECTION_PROBLEM.name());
				// The probe itself timed out, so the failure is attributed to the device's
				// connection and reported as a TIMEOUT SDK exception.
				SDKApi.INSTANCE.postNotification(IEventsInterface.Event.INTERNET_CONNECTION_PROBLEM, SDKExceptionCategory.NetworkErrorType.TIMEOUT.addCauseAndGetSDKException(e2));
				throw e2;
			}
			MobileLogger.t(TAG, "Response from ServiceDiscovery is valid. Retrying root request.");
			try {
				// retry the root call
				return chain.proceed(request);
			} catch (final SocketTimeoutException e2) {
				// for timeout send to outside
				MobileLogger.w(TAG, "Sending: " + IEventsInterface.Event.RVD_BACKEND_CONNECTION_PROBLEM.name());
				// The probe answered but the retried request timed out again, so the failure is
				// attributed to the backend instead.
				SDKApi.INSTANCE.postNotification(IEventsInterface.Event.RVD_BACKEND_CONNECTION_PROBLEM, SDKExceptionCategory.NetworkErrorType.TIMEOUT.addCauseAndGetSDKException(e2));
				throw e2;
			}
		}
	}
}
