/*
 * Shared base for LoggerRepository implementations, keeping the level bit mask, an enable flag and
 * a separately stored level. canBeLogged passes an entry only when logging is enabled and the
 * entry's level bit is in the mask; logsEnabled starts false, so nothing passes until it is set.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository;

import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LoggerRepository;

/**
 * Abstract methods and fields of all loggers
 */
public abstract class AbstractLogger implements LoggerRepository {
    private int logMask;
    protected boolean logsEnabled;
    private LogLevel logLevel;

    protected AbstractLogger(){
        // Debug mode allows all six levels, otherwise INFO through FATAL, as built by
        // LogLevel.getLogMask.
        logMask = LogLevel.getLogMask(SDKApi.INSTANCE.isDebugMode() ? LogLevel.TRACE : LogLevel.INFO);
    }

    @Override
    public void setLogMask(int logMask) {
        this.logMask = logMask;
    }

    @Override
    public boolean canBeLogged(@NonNull LogEntity log){
        return logsEnabled && ((logMask & log.level.bit) > 0);
    }

    protected static int toLogcatLevel(LogLevel level){
        switch (level){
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
                // FATAL maps to Log.ASSERT, the highest logcat priority.
                return Log.ASSERT;
        }
        return 0;
    }

    /**
     * Scans from TRACE upward and returns the first level whose bit is set, e.g. a mask from
     * getLogMask(WARN) gives WARN; null when no level bit is set.
     */
    protected LogLevel getMinLogLevel(){
        if((logMask & LogLevel.TRACE.bit) > 0){
            return LogLevel.TRACE;
        } else if((logMask & LogLevel.DEBUG.bit) > 0){
            return LogLevel.DEBUG;
        } else if((logMask & LogLevel.INFO.bit) > 0){
            return LogLevel.INFO;
        } else if((logMask & LogLevel.WARN.bit) > 0){
            return LogLevel.WARN;
        } else if((logMask & LogLevel.ERROR.bit) > 0){
            return LogLevel.ERROR;
        } else if((logMask & LogLevel.FATAL.bit) > 0){
            return LogLevel.FATAL;
        }
        return null;
    }

    @Override
    public void setLoggingEnabled(boolean enable) {
        logsEnabled = enable;
    }

    @Override
    public void setLogLevel(LogLevel logLevel) {
        // Only stored; it does not change logMask, which alone decides canBeLogged.
        this.logLevel = logLevel;
    }

    @Override
    public LogLevel getLogLevel() {
        return logLevel;
    }

}
