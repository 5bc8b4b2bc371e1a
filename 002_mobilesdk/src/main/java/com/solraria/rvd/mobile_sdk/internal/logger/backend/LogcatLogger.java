package com.solraria.rvd.mobile_sdk.internal.logger.backend;

import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentCode;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.util.Locale;

/**
 * This is an internal class for the mobile SDK to print logs to the android logcat console based on the
 * android log level property: https://developer.android.com/reference/android/util/Log
 * <p>
 * The component code is used as the logcat tag.
 */
class LogcatLogger {

    /**
     * The component is not part of the message because it is used as the logcat tag.
     */
    private final static String LOGCAT_MESSAGE_FORMAT =
            "\t%1$s\t%2$s\t%3$s";

    public LogcatLogger() {
    }

    /**
     * Prints a formatted log line to logcat.
     */
    public void log(
            @NonNull final LogLevel level,
            @NonNull final ComponentCode componentCode,
            @NonNull final String formattedTags,
            @NonNull final String bindingProcessReference,
            @NonNull final String formattedMessage
    ) {
        final String loggedLine = String.format(
                Locale.US,
                LOGCAT_MESSAGE_FORMAT,
                formattedTags,             // %1$s
                bindingProcessReference,    // %2$s
                formattedMessage            // %3$s
        );

        final String logcatMessage = componentCode.name();
        final int logLevel = toLogcatLevel(level);

        // Log.println applies the logcat length limit, so very long messages may be truncated.
        Log.println(logLevel, logcatMessage, loggedLine);
    }

    /**
     * Converts {@link LogLevel} to logcat log level
     *
     * @param logLevel a LogLevel type enum
     * @return int a logcat log level
     */
    private int toLogcatLevel(final LogLevel logLevel) {
        switch (logLevel) {
            case TRACE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case FATAL:
                // FATAL maps to ASSERT, the highest logcat priority.
                return Log.ASSERT;
            default:
                // Only reached for unlisted enum values. 0 is not a defined logcat priority.
                return 0;
        }
    }
}
