/*
 * Immutable holder for a global log level and a per-component level map whose string keys and
 * values are stored as given. A null level becomes LogLevel.INFO and a null map becomes an empty
 * HashMap, so neither getter returns null. A non-null map is kept by reference, not copied.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain;

import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.util.HashMap;
import java.util.Map;

public class LogConfigurationEntity {
    private final LogLevel logLevel;
    private final Map<String, String> logLevelPerComponent;

    public LogConfigurationEntity(LogLevel logLevel, Map<String, String> logLevelPerComponent) {
        this.logLevel = logLevel != null ? logLevel : LogLevel.INFO;
        this.logLevelPerComponent = logLevelPerComponent != null ? logLevelPerComponent : new HashMap<>();
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public Map<String, String> getLogLevelPerComponent() {
        return logLevelPerComponent;
    }
}
