/*
 * Subclasses supply only logImpl. Both log overloads are final, so every logged statement goes
 * through that single method.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.api;

/**
 * Base of an enabled log statement: every log call ends in {@link #logImpl}.
 *
 * @param <API> the logging API type returned by the fluent calls
 */
public abstract class LogContext<API extends LoggingApi<API>> implements LoggingApi<API> {

    protected abstract void logImpl(String message, Object... args);

    @Override
    public final void log() {
        logImpl("");
    }

    @Override
    public final void log(String message, Object... args) {
        // A null varargs array is replaced with an empty one, so logImpl never receives null
        // arguments.
        logImpl(message, args == null ? new Object[0] : args);
    }
}
