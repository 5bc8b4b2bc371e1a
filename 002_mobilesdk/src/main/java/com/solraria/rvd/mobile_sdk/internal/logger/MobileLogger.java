/*
 * Creates per-component loggers and hands each log call to the shared backend. A factory such as
 * forNetworkClient() returns a LoggerBuilder fixed to one ComponentCode, and inClass() turns a tag
 * into a MobileLogger with its tags formatted once. Each atX() call asks LoggerBackend.instance()
 * whether that level is enabled for the component, and gets back either a fresh Context or the
 * shared stateless NO_OP. A Context records its timestamp when it is created, can collect a cause
 * through withCause(), and on log() evaluates lazy arguments, formats the message and passes it to
 * backend.log().
 */
package com.solraria.rvd.mobile_sdk.internal.logger;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logger.api.LogContext;
import com.solraria.rvd.mobile_sdk.internal.logger.api.LoggingApi;
import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentCode;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLazyArg;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.StringPrettyFormatter;

public final class MobileLogger {
    private static final NoOp NO_OP = new NoOp();

    /**
     * Decides which level threshold the backend applies and is passed on with every entry.
     */
    private final ComponentCode componentCode;
    /**
     * Built once per logger so that each log call reuses the same tag string.
     */
    private final String formattedTags;

    /**
     * Joins the tags with ',' and gives each a '#' prefix, upper case and '-' in place of spaces;
     * for example "Log Uploader" becomes "#LOG-UPLOADER". A null array becomes "-" and an empty
     * array becomes "".
     */
    private MobileLogger(ComponentCode componentCode, String... tags) {
        this.componentCode = componentCode;

        final StringBuffer formattedTagsBuffer = new StringBuffer();
        if (tags == null) {
            formattedTagsBuffer.append('-');
        } else {
            for (int i = 0; i < tags.length; i++) {
                if (i != 0) {
                    formattedTagsBuffer.append(',');
                }
                formattedTagsBuffer.append('#').append(tags[i].toUpperCase().replaceAll(" ", "-"));
            }
        }
        this.formattedTags = formattedTagsBuffer.toString();
    }

    public static class LoggerBuilder {
        private final ComponentCode componentCode;

        public LoggerBuilder(ComponentCode componentCode) {
            this.componentCode = componentCode;
        }

        /**
         * Passes one tag, which Java wraps into a one-element array, so formattedTags is a single
         * "#TAG" entry.
         */
        public MobileLogger inClass(String tag) {
            return new MobileLogger(componentCode, tag);
        }
    }

    public static LoggerBuilder forApplicationComponent() {
        return new LoggerBuilder(ComponentCode.APP);
    }

    public static LoggerBuilder forFirmware() {
        return new LoggerBuilder(ComponentCode.FIRMW);
    }

    public static LoggerBuilder forFirmwareUpdateManager() {
        return new LoggerBuilder(ComponentCode.FWUMA);
    }

    public static LoggerBuilder forFirmwareDownloadManager() {
        return new LoggerBuilder(ComponentCode.FWDMA);
    }

    public static LoggerBuilder forNetworkClient() {
        return new LoggerBuilder(ComponentCode.NET);
    }

    public static LoggerBuilder forDiagnosticsConfigurationManager() {
        return new LoggerBuilder(ComponentCode.DCM);
    }

    public static LoggerBuilder forMobileLogger() {
        return new LoggerBuilder(ComponentCode.MLOG);
    }

    public static LoggerBuilder forMobileLoggerUploader() {
        return new LoggerBuilder(ComponentCode.MLOGU);
    }

    public static LoggerBuilder forSdk() {
        return new LoggerBuilder(ComponentCode.SDK);
    }

    public static LoggerBuilder forTransmisionScheduler() {
        return new LoggerBuilder(ComponentCode.TRSCH);
    }

    public static LoggerBuilder forBluetoothClient() {
        return new LoggerBuilder(ComponentCode.BTC);
    }

    public static LoggerBuilder forSamplingScheduler() {return new LoggerBuilder(ComponentCode.SSCH);}

    public static LoggerBuilder forMobileAuthenticator() {return new LoggerBuilder(ComponentCode.MAUTH);}

    public static LoggerBuilder forDatabaseEngine() {return new LoggerBuilder(ComponentCode.DBE);}

    public static LoggerBuilder forEventDispatcher() {return new LoggerBuilder(ComponentCode.EVENT);}

    public static LoggerBuilder forLicenseChecker() {return new LoggerBuilder(ComponentCode.LIC);}

    public static LoggerBuilder forSdkConfigurator() {return new LoggerBuilder(ComponentCode.SCONF);}

    public static LoggerBuilder forVehicleData() {return new LoggerBuilder(ComponentCode.VEHD);}

    public static LoggerBuilder forVehicleDataTransmitter() {return new LoggerBuilder(ComponentCode.VDT);}

    public static LoggerBuilder forVehicleDataConfiguration() {return new LoggerBuilder(ComponentCode.VDCC);}

    /** Logging support for API interface. */
    public interface Api extends LoggingApi<Api> {
    }

    // Helper methods for logging at different levels.
    public final Api atFatal() {
        return at(LogLevel.FATAL);
    }

    public final Api atError() {
        return at(LogLevel.ERROR);
    }

    public final Api atWarning() {
        return at(LogLevel.WARN);
    }

    public final Api atInfo() {
        return at(LogLevel.INFO);
    }

    public final Api atDebug() {
        return at(LogLevel.DEBUG);
    }

    /**
     * Logs at INFO, so these entries are filtered and shown exactly like atInfo() entries.
     */
    public final Api inTest() {
        return at(LogLevel.INFO);
    }

    public final Api atTrace() {
        return at(LogLevel.TRACE);
    }

    /**
     * Returns NO_OP when no backend is installed or the level is disabled for this component, so
     * later fluent calls and argument evaluation cost nothing.
     */
    private Api at(LogLevel level) {
        final LoggerBackend backend = LoggerBackend.instance();
        if (backend == null) {
            return NO_OP;
        }

        final boolean shouldBeLogged = backend == null ? true : backend.shouldBeLogged(level, componentCode);
        // A new Context is created for each enabled call, because it holds per-call state
        // (timestamp and cause).
        return shouldBeLogged ? new Context(backend, level, componentCode, formattedTags) : NO_OP;
    }

    /**
     * An No-op implementation of the fluent logging API. Note that all other {@code Api}
     * methods must be implemented as no-ops as well, since a call may start out enabled but
     * become disabled as more data is added to it.
     */
    private static final class NoOp extends LoggingApi.NoOp<Api> implements Api {

    }

    /**
     * A mutable per-call builder that should be used for one log call only; withCause changes its
     * state.
     */
    final class Context extends LogContext<Api> implements Api {
        private final LoggerBackend backend;
        private final LogLevel level;
        private final ComponentCode componentCode;
        private final String formattedTags;
        /**
         * Set in the constructor, so the entry carries the time of the atX() call, not the time
         * log() is reached.
         */
        private final long timestampMillis;
        /**
         * Stays null unless withCause() is called, and is passed to the formatter together with
         * the message.
         */
        private Throwable cause;

        private Context(LoggerBackend backend, LogLevel level, ComponentCode componentCode, String formattedTags) {
            this.backend = backend;
            this.level = level;
            this.componentCode = componentCode;
            this.formattedTags = formattedTags;
            this.timestampMillis = System.currentTimeMillis();
        }

        @Override
        protected void logImpl(String message, Object... args) {
            // Overwrites the caller's args array in place, so a LogLazyArg is evaluated only here,
            // after the level check passed.
            for (int n = 0; n < args.length; n++) {
                if (args[n] instanceof LogLazyArg) {
                    args[n] = ((LogLazyArg) args[n]).evaluate();
                }
            }

            // Formats the message with the resolved arguments and any stored cause before the
            // backend receives the finished string.
            final String formattedMessage = StringPrettyFormatter.format(message, cause, args);
            backend.log(level, componentCode, formattedTags, formattedMessage, timestampMillis);
        }

        @Override
        public Api withCause(@Nullable Throwable cause) {
            // Returns this same Context so that the chain continues, for example
            // atWarning().withCause(e).log(...).
            this.cause = cause;
            return this;
        }
    }
}
