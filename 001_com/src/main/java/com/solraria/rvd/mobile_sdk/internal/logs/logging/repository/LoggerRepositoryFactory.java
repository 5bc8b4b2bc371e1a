package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LoggerRepository;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.logger_local_storage.LocalStorageLogger;

/**
 * Factory to create logger instances
 */
public class LoggerRepositoryFactory {
    /**
     * Factory only; not meant to be instantiated.
     */
    private LoggerRepositoryFactory(){}

    /**
     * Get instance of local storage logger
     * @return logger instance
     */
    public static LoggerRepository getLocalStorageLogger() {
        // A new, uninitialized logger is returned on every call; the caller must call init before
        // using it.
        return new LocalStorageLogger();
    }

}
