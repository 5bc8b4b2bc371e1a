/*
 * Builds OkHttp client builders in layers. createBasic sets the three timeouts, createDefault adds
 * the logging and network-checker interceptors, and the token overload adds the Authorization
 * interceptor on top. Callers get a builder rather than a client, so they can add more before
 * build(). useContiCertPinning never touches the builder; it only logs or throws, depending on
 * force.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.LoggingInterceptor;
import com.solraria.rvd.mobile_sdk.internal.api.NetworkCheckerInterceptor;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpBuilderUtils {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("OKHTTP-BUILDER");
    /**
     * Applied to connect, read and write separately, so each phase of a request has its own
     * 30-second limit.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * Timeouts only: no interceptors and no custom certificates.
     */
    public static OkHttpClient.Builder createBasic(Context ctx) {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * The basic builder with request logging and the network checker (retries, connection events).
     */
    public static OkHttpClient.Builder createDefault(Context ctx) {
        return createBasic(ctx)
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new NetworkCheckerInterceptor());
    }

    /**
     * The default builder sending the token as the Authorization header, with a "Bearer " prefix
     * when bearer is set.
     */
    public static OkHttpClient.Builder createDefault(Context ctx, String token, boolean bearer) {
        // Application interceptors run in the order they were added and this one is added last, so
        // the logging and network-checker interceptors get the request before the header is set.
        // For token "abc", bearer true sends "Bearer abc" and false sends "abc".
        return createDefault(ctx).addInterceptor(new AuthorizationInterceptor(bearer ? "Bearer " + token : token));
    }

    /**
     * The SDK ships no pinned certificates, so the platform trust store stays in use; when pinning
     * is forced this fails instead, and the caller decides what follows.
     */
    public static void useContiCertPinning(Context ctx, OkHttpClient.Builder builder, boolean force) {
        if (force) {
            throw new IllegalStateException("Certificate pinning is forced, but no pinned certificates are available.");
        }
        logger.atDebug().log("No pinned certificates, using the platform trust store.");
    }
}
