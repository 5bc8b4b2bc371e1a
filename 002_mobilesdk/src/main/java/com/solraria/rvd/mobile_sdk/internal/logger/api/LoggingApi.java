/*
 * The self-typed parameter makes each fluent call return the concrete logging type, so chained
 * calls keep that type's own methods. NoOp lets a disabled level hand back an object on which
 * every call does nothing.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.api;

import android.support.annotation.Nullable;

/**
 * The fluent logging API: a level method returns an instance, optional calls add data to it and
 * a log call ends the statement.
 *
 * @param <API> the logging API type returned by the fluent calls
 */
public interface LoggingApi<API extends LoggingApi<API>> {

    /**
     * Attaches a cause to the log statement.
     */
    API withCause(@Nullable Throwable cause);

    /**
     * Logs an empty message (with the cause, if set).
     */
    void log();

    /**
     * Logs a message whose "{}" placeholders are filled by the arguments.
     */
    void log(String message, Object... args);

    /**
     * An implementation that ignores every call, used when the level is disabled.
     */
    class NoOp<API extends LoggingApi<API>> implements LoggingApi<API> {

        @SuppressWarnings("unchecked")
        @Override
        public final API withCause(@Nullable Throwable cause) {
            // Returns itself so that chained calls on a disabled statement still work and still do
            // nothing. The cast is unchecked because NoOp counts as an API only through its type
            // parameter.
            return (API) this;
        }

        @Override
        public final void log() {
        }

        @Override
        public final void log(String message, Object... args) {
        }
    }
}
