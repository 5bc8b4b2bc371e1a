package com.solraria.rvd.mobile_sdk.internal.logs.logging.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.util.List;

/**
 * The main interface of logger
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LoggerRepository {
    String TAG = "MLOG";
    String[] TAGS = new String[] {"REPO"};
    /**
     * Arguments: date (printed as date, time with milliseconds and zone), level, component code,
     * tags, process ref, message; the fields after the date are separated by tabs.
     */
    String DEFAULT_SERVER_LOG_FORMAT = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %1$tz\t%2$s-%3$s\t%4$s\t%5$s\t%6$s";

    /**
     * Initialize this logger
     * @param context the android context
     */
    void init(Context context, boolean forCleanCheck);

    /**
     * Check that init method has been invoked
     * @return true if logger has been initialized
     */
    boolean isInited();

    /**
     * Client should call this when permission of local storage was granted
     * @param fullInit  true should indicate full initialization
     */
    void onLocalStoragePermissionGranted(boolean fullInit);

    /**
     * Log an entry
     * @param entry the entry to log
     */
    void log(@NonNull LogEntity entry);

    /**
     * Set levels to be logged as bit-flags mask
     * @param mask the mask of levels
     * for example TRACE, DEBUG and INFO levels = {@link LogLevel#TRACE} | {@link LogLevel#DEBUG} | {@link LogLevel#INFO}
     */
    void setLogMask(int mask);

    /**
     * Set min level to be logged
     * @param mask min log level to log
     */
    void setLogLevel(LogLevel mask);

    /**
     * Get min level to be logged
     * @return min log level to log
     */
    LogLevel getLogLevel();

    /**
     * Check that this log entry can be logged by this logger
     * @param log the log entry
     * @return true if this entry can be logged, false otherwise
     */
    boolean canBeLogged(@NonNull LogEntity log);

    /**
     * Gather all logs to one file
     * @param callback callback to invoke when file with logs will be created
     */
    void gatherAllLogsToFile(@NonNull TApiCallback<GatheredLogs> callback);

    /**
     * Get logs from database newer than specified timestamp
     * @param fromTimestamp any timestamp
     * @param callback callback with received logs
     */
    void getLogs(long fromTimestamp, @NonNull TApiCallback<List<LogEntity>> callback);

    /**
     * Get {@code limit} logs from database after specified timestamp
     * @param fromTimestamp any timestamp
     * @param callback callback with received logs
     */
    void getLogs(long fromTimestamp, int limit, @NonNull TApiCallback<List<LogEntity>> callback);

    /**
     * Delete logs older than specified timestamp
     * @param olderThanTimestamp any timestamp
     * @param callback callback when job will be done
     */
    boolean deleteLogs(long olderThanTimestamp, @NonNull TApiCallback<Long> callback);

    /**
     * Get logs from storage splitting by chunks
     * @param maxCountsPerFile the maximum logs that can be placed in one file
     * @param callback callback when job will be done
     */
    void getSplittedLogs(int maxCountsPerFile, @NonNull TApiCallback<List<GatheredLogs>> callback);

    /**
     * Enable or disable logging
     * @param enable the control value
     */
    void setLoggingEnabled(boolean enable);

    /**
     * Remove all resources consumed by this logger
     */
    void onDestroy();
}
