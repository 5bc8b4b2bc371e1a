/*
 * Offers lazy(), which returns the lambda unchanged. Its only job is to give a lambda the
 * LogLazyArg type at the call site.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.model;

public final class LogLazyArgs {

    private LogLazyArgs() {
    }

    /**
     * Wraps a lambda so that it is evaluated only if the log statement is enabled, e.g.
     * {@code log("VIN: {}", lazy(() -> Utils.mask(vin)))}.
     */
    public static <T> LogLazyArg<T> lazy(LogLazyArg<T> lambda) {
        return lambda;
    }
}
