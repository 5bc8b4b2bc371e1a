/*
 * One process-wide instance holds the current level settings and binding reference, and sends
 * every accepted entry to both logcat and the file logger. Callers ask shouldBeLogged first, then
 * call log with text that is already formatted. Level settings and the reference are replaced as
 * whole values in volatile fields, so logging threads read them without locking. Every file
 * operation is synchronized on the file logger, so writing, closing for upload and shutdown never
 * interleave.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.backend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentCode;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.util.Map;

/**
 * The backend behind {@link com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger}: filters by
 * the component log levels and writes each entry to logcat and to the log file, which the
 * {@link LogUploader} sends to the server.
 */
public class LoggerBackend {

    /**
     * Written in place of a reference when none is set, so the reference passed to both loggers is
     * never null.
     */
    private static final String NO_BINDING_PROCESS_REFERENCE = "-";

    /**
     * volatile so that logging threads see a new backend as soon as init stores it, without taking
     * the class lock.
     */
    private static volatile LoggerBackend instance;

    private final LogcatLogger logcatLogger = new LogcatLogger();
    private final FileLogger fileLogger;
    private final LogUploader logUploader;
    /**
     * Replaced as a whole object by setLogLevel and never changed in place, so a reader always
     * sees one consistent set of levels.
     */
    private volatile ComponentLogLevel componentLogLevel = new ComponentLogLevel();
    private volatile String bindingProcessReference = NO_BINDING_PROCESS_REFERENCE;

    private LoggerBackend(@Nullable Context context) {
        this.fileLogger = new FileLogger(context);
        this.logUploader = new LogUploader(context, fileLogger);
    }

    /**
     * Installs a new backend; the upload schedule of a previous one is cancelled and its log
     * file closed.
     */
    public static synchronized void init(@Nullable Context context) {
        // The old backend's upload schedule is cancelled and its file closed before the new
        // backend is stored, so neither outlives the replacement.
        final LoggerBackend previous = instance;
        if (previous != null) {
            previous.cancelLogUploader();
            synchronized (previous.fileLogger) {
                previous.fileLogger.closeLogFile();
            }
        }
        instance = new LoggerBackend(context);
    }

    /**
     * @return the backend, or null before {@link #init}.
     */
    @Nullable
    public static LoggerBackend instance() {
        return instance;
    }

    /**
     * Sets the default level and the per-component levels ("SDK.&lt;code&gt;", "&lt;device&gt;.*").
     */
    public void setLogLevel(@Nullable Map<String, String> componentLogLevels, @Nullable LogLevel defaultLogLevel) {
        this.componentLogLevel = new ComponentLogLevel(componentLogLevels, defaultLogLevel);
    }

    @NonNull
    public ComponentLogLevel getComponentLogLevel() {
        return componentLogLevel;
    }

    public boolean shouldBeLogged(@NonNull LogLevel level, @NonNull ComponentCode componentCode) {
        // An entry passes when its level's value is at least the value of the level configured for
        // its component. Equal passes, lower is dropped.
        return level.value >= componentLogLevel.getLogLevelFor(componentCode).value;
    }

    public void setBindingProcessReference(@Nullable String bindingReference) {
        // Null maps to the placeholder, so log never passes a null reference on.
        this.bindingProcessReference = bindingReference == null ? NO_BINDING_PROCESS_REFERENCE : bindingReference;
    }

    public void clearBindingProcessReference() {
        this.bindingProcessReference = NO_BINDING_PROCESS_REFERENCE;
    }

    public void log(@NonNull LogLevel level,
                    @NonNull ComponentCode componentCode,
                    @NonNull String formattedTags,
                    @NonNull String formattedMessage,
                    long timestampMillis) {
        // The reference is read once so that the logcat line and the file line carry the same
        // value even if it changes meanwhile.
        final String reference = bindingProcessReference;
        logcatLogger.log(level, componentCode, formattedTags, reference, formattedMessage);
        // This takes the same lock that uploadLogs and init hold while closing the file, so a
        // write never lands on a file that is being closed.
        synchronized (fileLogger) {
            fileLogger.log(level, componentCode, formattedTags, reference, formattedMessage, timestampMillis);
        }
    }

    public void deleteExpiredLogFiles() {
        fileLogger.deleteExpiredLogFiles();
    }

    /**
     * Uploads all logs: the current log file is closed first, so that it is sent too.
     */
    public void uploadLogs() {
        synchronized (fileLogger) {
            fileLogger.closeLogFile();
        }
        // The uploader is called after the lock is released, so logging threads can keep writing
        // while the upload starts.
        logUploader.uploadLogs();
    }

    public void cancelLogUploader() {
        logUploader.cancelUploadingLogs();
    }
}
