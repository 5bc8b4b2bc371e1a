/*
 * Single enum instance that records log entries and drives their upload. The static t/d/i/w/e/f
 * helpers all funnel through log into the synchronized doLog, which builds a LogEntity, stores it
 * in the repository and, when the SDK is initialized, posts it as a LOG event. init must run
 * first: every write path goes through checkInit, which throws IllegalStateException while the
 * repository is missing or not inited. Outside test mode init also creates and starts a
 * LogUploadScheduler, which calls back into gatherSplittedLogs, maybeDeleteOldLogs and
 * getLogRepository during its runs.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.LogConst;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.GatheredLogs;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LoggerRepository;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.LoggerRepositoryFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Date;
import java.util.List;

public enum MobileLogger {
    INSTANCE;

    private static final String TAG = LogConst.CC_MLOG;

    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000, computed in int arithmetic and
     * still below the int maximum, then widened to long.
     */
    public static final long DEFAULT_LOGS_RETENTION = 7 * (24 * 60 * 60 * 1000);
    /**
     * Minutes between scheduled uploads when the stored preference is missing or not positive.
     */
    public static final int DEFAULT_LOG_UPLOAD_SCHEDULE_TIME = 60;
    private LoggerRepository logRepository;
    private LogUploadScheduler logUploadScheduler;
    private boolean isTestMode;
    /**
     * When non-empty, replaces the per-call processReference on every entry.
     */
    private String mProcessReference;

    /**
     * Overloads without a processReference leave the entry's processRef null unless
     * mProcessReference is set.
     */
    public static void t(String componentCode, String str) {
        log(LogLevel.TRACE, componentCode, str, null);
    }

    public static void t(String componentCode, String processReference, String str, String ... tags) {
        log(LogLevel.TRACE, componentCode, processReference, str, null, tags);
    }

    public static void d(String componentCode, String str) {
        log(LogLevel.DEBUG, componentCode, str, null);
    }

    public static void d(String componentCode, String processReference, String str, String ... tags) {
        log(LogLevel.DEBUG, componentCode, processReference, str, null, tags);
    }

    public static void i(String componentCode, String str) {
        log(LogLevel.INFO, componentCode, str, null);
    }

    public static void i(String componentCode, String processReference, String str, String ... tags) {
        log(LogLevel.INFO, componentCode, processReference, str, null, tags);
    }

    public static void i(String componentCode, String str, Throwable th) {
        log(LogLevel.INFO, componentCode, str, th);
    }

    public static void i(String componentCode, String processReference, String str, Throwable th, String ... tags) {
        log(LogLevel.INFO, componentCode, processReference, str, th, tags);
    }

    public static void w(String componentCode, String str) {
        log(LogLevel.WARN, componentCode, str, null);
    }

    /**
     * With a null message, doLog uses the throwable's own message as the entry text.
     */
    public static void w(String componentCode, Throwable th) {
        log(LogLevel.WARN, componentCode, null, th);
    }

    public static void w(String componentCode, String str, Throwable th) {
        log(LogLevel.WARN, componentCode, str, th);
    }

    public static void w(String componentCode, String processReference, String str, Throwable th, String ... tags) {
        log(LogLevel.WARN, componentCode, processReference, str, th, tags);
    }

    public static void e(String componentCode, String str) {
        log(LogLevel.ERROR, componentCode, str, null);
    }

    public static void e(String componentCode, Throwable th) {
        log(LogLevel.ERROR, componentCode, null, th);
    }

    public static void e(String componentCode, String str, Throwable th) {
        log(LogLevel.ERROR, componentCode, str, th);
    }

    public static void e(String componentCode, String processReference, String str, Throwable th, String ... tags) {
        log(LogLevel.ERROR, componentCode, processReference, str, th, tags);
    }

    public static void f(String componentCode, String str) {
        log(LogLevel.FATAL, componentCode, str, null);
    }

    public static void f(String componentCode, Throwable th) {
        log(LogLevel.FATAL, componentCode, null, th);
    }

    public static void f(String componentCode, String str, Throwable th) {
        log(LogLevel.FATAL, componentCode, str, th);
    }

    /**
     * The repository is inited before the scheduler starts, because each scheduled tick first
     * checks isInited. In test mode no scheduler is created, so onDestroy and
     * maybeSendLogsToServer trigger no uploads.
     */
    public void init(@NonNull Context context, boolean isTestMode) {
        this.isTestMode = isTestMode;
        logRepository = LoggerRepositoryFactory.getLocalStorageLogger();
        logRepository.init(context, isTestMode);
        if (!isTestMode) {
            logUploadScheduler = new LogUploadScheduler(context);
            logUploadScheduler.startSchedule();
        }
    }

    public void onDestroy() {
        if (logUploadScheduler != null) {
            logUploadScheduler.onDestroy();
        }
    }

    /**
     * Turns checkInit's exception into a boolean, so the scheduler can probe readiness without a
     * try block.
     */
    public boolean isInited() {
        try {
            checkInit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Has no checkInit, so calling it before init fails on the null repository.
     */
    public LogLevel getLogLevel() {
        return logRepository.getLogLevel();
    }

    public void setLogLevel(@NonNull LogLevel logLevel) {
        checkInit();
        // Stores the mask derived from the level first, then the level itself.
        logRepository.setLogMask(LogLevel.getLogMask(logLevel));
        logRepository.setLogLevel(logLevel);
    }

    public LoggerRepository getLogRepository() {
        return logRepository;
    }

    public static void logMarker() {
        log(LogLevel.DEBUG,  "Marker" , "Marker", null);
    }

    private static void log(LogLevel priority, String componentCode, String str, Throwable th) {
        INSTANCE.doLog(priority, componentCode,null, str, th);
    }

    private static void log(LogLevel priority, String componentCode, String processReference, String str, Throwable th, String ... tags) {
        INSTANCE.doLog(priority, componentCode, processReference, str, th, tags);
    }

    /**
     * Synchronized on the enum instance, so concurrent callers build and store entries one at a
     * time. checkInit throws before init, so every static helper called earlier passes that
     * exception to its caller.
     */
    private synchronized void doLog(@NonNull LogLevel priority, String componentCode, String processReference, String str, Throwable th, String ... tags) {
        checkInit();
        LogEntity entity = new LogEntity();
        entity.level = priority;
        entity.componentCode = componentCode;

        if (Utils.isNotEmpty(mProcessReference)) {
            entity.processRef = mProcessReference;
        } else {
            entity.processRef = processReference;
        }
        entity.tags = tags;
        // Text is str if non-null, else the throwable's message, else empty; with a throwable a
        // newline and its stack trace follow, so w(code, ex) with message "timeout" stores
        // "timeout", a newline, then the trace.
        String message = "";
        if (str != null) {
            message = str;
        } else if (th != null) {
            message = th.getMessage();
        }
        entity.message = message + (th == null ? "" : ('\n' + Utils.getStackTraceString(th)));
        entity.time = new Date().getTime();
        logRepository.log(entity);

        // Posting is skipped when the dev flag is set or the SDK is not initialized; a failed post
        // is printed to standard error rather than logged here, which keeps it from re-entering
        // doLog.
        if (!SDKApi.DEV_DONT_REGISTER_NOTIFS && SDKApi.INSTANCE.isInitialized()) {
            try {
                SDKApi.INSTANCE.postNotification(IEventsInterface.Event.LOG, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkInit() {
        if (logRepository == null || !logRepository.isInited()) {
            throw new IllegalStateException("Log class was not inited.");
        }
    }

    /**
     * LogUploadScheduler calls this after each successful file upload.
     */
    public void maybeDeleteOldLogs() {
        t(TAG, "maybeDeleteOldLogs");

        deleteOldLogs();
    }

    private void deleteOldLogs() {
        d(TAG, "DEBUG_MODE, Deleting old logs (last 7 days)");
        try {
            checkInit();
            // Cutoff is now minus the retention time; with the default retention and a clock of
            // 1,000,000,000,000 ms the cutoff is 999,395,200,000.
            logRepository.deleteLogs(new Date().getTime() - getLogsRetentionTime(), new TApiCallback<Long>() {
                @Override
                public void onSuccess(Long obj) {
                    System.out.println("Successfully deleted logs");
                }

                @Override
                public void onError(Throwable t) {
                    w(TAG, "Error while deleting logs: " + t);
                }
            });

        } catch (Exception e) {
            w(TAG, "Error while deleting old logs: " + e.getMessage(), e);
        }
    }

    /**
     * Reads pref_logs_retention through SDKApi's context, not the one given to init; no context,
     * or a stored value of zero or less, gives the seven-day default.
     */
    private long getLogsRetentionTime() {
        if (SDKApi.INSTANCE.getContext() != null) {
            long logsRetensionVal = SharedPreferenceUtils.getLong(SDKApi.INSTANCE.getContext(), "pref_logs_retention", DEFAULT_LOGS_RETENTION);
            return logsRetensionVal > 0 ? logsRetensionVal : DEFAULT_LOGS_RETENTION;
        }
        return DEFAULT_LOGS_RETENTION;
    }

    /**
     * Does nothing for uploads in test mode or before init has created a scheduler, and the
     * scheduler ignores the request while a run is in progress.
     */
    public void maybeSendLogsToServer() {
        d(TAG, "maybeSendLogsToServer, threadId (main): " + Thread.currentThread().getId());

        try {
            if (!isTestMode && logUploadScheduler != null) {
                logUploadScheduler.maybeStartUploadNow();
            } else {
                d(TAG, "TestMode, skipping sending logs");
            }
        } catch (Exception e) {
            w(TAG, "Error during sending logs: " + e.getMessage(), e);
        }
    }

    public void gatherLogsToFile(@NonNull TApiCallback<GatheredLogs> callback) {
        checkInit();
        logRepository.gatherAllLogsToFile(callback);
    }

    /**
     * Package-private entry for LogUploadScheduler; the splitting itself happens in the
     * repository.
     */
    void gatherSplittedLogs(int logsPerFile,  @NonNull TApiCallback<List<GatheredLogs>> callback) {
        checkInit();
        logRepository.getSplittedLogs(logsPerFile, callback);
    }

    /**
     * A null or empty value removes the override, so per-call references apply again.
     */
    public void setProcessReference(String processReference){
        mProcessReference = processReference;
    }
}
