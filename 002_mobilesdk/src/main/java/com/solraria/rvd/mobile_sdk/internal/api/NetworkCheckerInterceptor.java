/*
 * OkHttp interceptor that tells lost internet connectivity apart from an unreachable backend when
 * a request fails with a connection-stability IOException. It probes the service discovery
 * endpoint. If that answers, the original request is retried with growing delays; if not, an
 * internet-problem event is posted. Either failure path posts an SDKApi notification and throws
 * one of the two IOException subclasses defined at the bottom, while other IOExceptions pass
 * through untouched.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import android.os.SystemClock;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryConfigurator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * this interceptor checks for potential internet connection drop and retries intended number of times before returning error.
 */
public class NetworkCheckerInterceptor implements Interceptor {

    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("NETWORK-CHECKER");
    /**
     * These are attempts after the first failure, so a request can be sent up to four times in
     * all.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * The delay is multiplied by the attempt number: it waits 1 s after retry 1 and 2 s after
     * retry 2. The third failure stops without sleeping, so there are at most 3 s of sleep in
     * total.
     */
    private static final int RETRY_DELAY_IN_MILLIS = 1000;


    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedWithNetworkChecker(chain, chain.request());
    }

    private Response proceedWithNetworkChecker(Chain chain, Request request) throws IOException {
        try {
            return chain.proceed(request);
        } catch (IOException exception) {
            boolean isNetworkConnectionProblem = NetworkUtils.isNetworkConnectionStabilityIssue(exception);
            // Only failures that NetworkUtils classifies as connection-stability issues get the
            // probe and retry handling.
            if (!isNetworkConnectionProblem) throw exception;

            IOException proceedException = exception;
            logger.atDebug().log("There is some problem with network connection. For {} got exception: {}", request, exception);
            boolean isServiceDiscoveryAvailable = isServiceDiscoveryIsAvailable();

            // Reaching service discovery shows the device is online, so the failure is treated as
            // a backend problem worth retrying.
            if (isServiceDiscoveryAvailable) {
                return proceedWithRetry(chain, request);
            } else {
                logger.atDebug().withCause(proceedException).log("Posting INTERNET_CONNECTION_PROBLEM.TIMEOUT!");
                SDKApi.INSTANCE.postNotification(IEventsInterface.Event.INTERNET_CONNECTION_PROBLEM, NetworkError.TIMEOUT.causedBy(proceedException));
                throw new NetworkConnectionException(proceedException);
            }
        }
    }

    private Response proceedWithRetry(Chain chain, Request request) throws IOException {
        Response response = null;
        IOException lastException = null;
        queue:
        for (int i = 1; i <= MAX_RETRY_COUNT; i++) {
            try {
                logger.atDebug().log("Got network exception, re-trying {} time request: {}", i, request);
                response = chain.proceed(request);
                break queue;
            } catch (IOException exception) {
                lastException = exception;
                logger.atInfo().withCause(exception).log("Error while proceeding request: {}", request);
                // No network or a cancelled call rethrows the raw exception at once, without
                // posting any event.
                boolean noNetwork = !SDKApi.INSTANCE.isNetworkAvailable();
                boolean canceled = "Canceled".equalsIgnoreCase(exception.getMessage());
                boolean stopRetry = i >= MAX_RETRY_COUNT;
                if (noNetwork || canceled) {
                    throw exception;
                }
                if (stopRetry) {
                    break queue;
                }
                SystemClock.sleep(RETRY_DELAY_IN_MILLIS * i);
            }
        }

        // response stays null only when every retry failed, because the loop breaks out on the
        // first success.
        if (response == null) {
            logger.atWarning().log("Re-tried " + MAX_RETRY_COUNT + " times, and failed. Posting.", IEventsInterface.Event.RVD_BACKEND_CONNECTION_PROBLEM);
            SDKApi.INSTANCE.postNotification(IEventsInterface.Event.RVD_BACKEND_CONNECTION_PROBLEM, NetworkError.TIMEOUT.causedBy(lastException));
            throw new BackendConnectionException(lastException);
        }
        return response;
    }

    private boolean isServiceDiscoveryIsAvailable() {
        try {
            logger.atDebug().log("Checking availability of Service Discovery.");
            String serviceDiscoveryUrl = ServiceDiscoveryConfigurator.getServiceDiscoveryUrl();
            OkHttpClient client = OkHttpBuilderUtils.createBasic(SDKApi.INSTANCE.getContext()).build();
            Request req = new Request.Builder().url(serviceDiscoveryUrl).get().build();
            // Any completed HTTP exchange, whatever its status code, counts as available; only an
            // IOException counts as unavailable.
            client.newCall(req).execute();
            logger.atWarning().log("Service Discovery is available!");
            return true;
        } catch (IOException exception) {
            logger.atWarning().withCause(exception).log("Service Discovery is unavailable!");
        }
        return false;
    }



    /**
     * Both exception types extend IOException, so they flow through OkHttp and Retrofit like any
     * other I/O failure.
     */
    public static class NetworkConnectionException extends IOException {
        public NetworkConnectionException(Throwable cause) {
            super(cause);
        }
    }

    public static class BackendConnectionException extends IOException {
        public BackendConnectionException(Throwable cause) {
            super(cause);
        }
    }
}
