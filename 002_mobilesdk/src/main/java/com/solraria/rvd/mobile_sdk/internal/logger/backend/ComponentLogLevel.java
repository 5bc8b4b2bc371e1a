package com.solraria.rvd.mobile_sdk.internal.logger.backend;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentCode;
import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentDevice;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/***
 * The Component Log Level Provider manages the logging level for the mobile SDK components log levels.
 * It provides the ability to set the log level for different Mobile SDK components, or in another words,
 * Provides the ability to Log or not a message(depending on the current logging level).
 * <p>
 * Applied component code Log Level precedence:
 * 1. Specific Component code Log Level exists - use the Specific Component code Log Level
 * 2. Specific Component code Log Level is missing but the Component device Log Level exists - use the Component device Log level
 * 3. Specific Component code Log Level and Component device Log Level are missing - use the default Mobile SDK/Component code Log level (INFO by default)
 */
public class ComponentLogLevel {

    /**
     * Log levels keyed by component identifier (e.g. "SDK.&lt;ComponentCode&gt;" or "&lt;component name&gt;.*").
     */
    private final Map<String, String> componentLogLevelMap;
    /**
     * Falls back to INFO when none is given.
     */
    private final LogLevel defaultLogLevel;

    /**
     * The caches are filled on first lookup and never invalidated, so the map must not change
     * after lookups start. Neither cache is synchronized.
     */
    private final EnumMap<ComponentCode, LogLevel> componentCodeCache = new EnumMap<>(ComponentCode.class);
    private final EnumMap<ComponentDevice, LogLevel> componentDeviceCache = new EnumMap<>(ComponentDevice.class);

    public ComponentLogLevel() {
        this(null, null);
    }

    public ComponentLogLevel(@Nullable Map<String, String> componentLogLevelMap, @Nullable LogLevel defaultLogLevel) {
        this.componentLogLevelMap = componentLogLevelMap == null ? new HashMap<>() : componentLogLevelMap;
        this.defaultLogLevel = defaultLogLevel == null ? LogLevel.INFO : defaultLogLevel;
    }

    /**
     * Provides log level for componentDevice.
     * Results are cached per componentDevice.
     *
     * @param componentDevice the componentDevice. If <code>componentDevice</code> is defined, its <b>log level</b> is returned,
     *                      otherwise the <b>default log level</b> is returned.
     * @return the log level for <code>componentDevice</code>.
     */
    @NonNull
    public LogLevel getLogLevelFor(@Nullable final ComponentDevice componentDevice) {
        // A null device skips the map and the cache entirely.
        if (componentDevice == null) {
            return this.defaultLogLevel;
        } else {

            // Try reading from the cache
            final LogLevel cachedLogLevel = componentDeviceCache.get(componentDevice);
            if (cachedLogLevel != null) return cachedLogLevel;

            LogLevel result = null;
            // For a device named "SDK", this matches the key "SDK" or "SDK.*".
            final String componentDeviceWildCardId = componentDevice.getName() + ".*";

            // filter logs by device
            for (final String logEventFilterIdentifier : componentLogLevelMap.keySet()) {
                // Null or empty keys are ignored instead of matching.
                if (TextUtils.isEmpty(logEventFilterIdentifier))
                    continue;

                // check if it matches the component name
                // OR <component name>.*
                if(logEventFilterIdentifier.equals(componentDevice.getName()) || logEventFilterIdentifier.equals(componentDeviceWildCardId)) {
                    final String logLevelStr = componentLogLevelMap.get(logEventFilterIdentifier);
                    // Map iteration order is undefined, so if both the exact key and the wildcard
                    // key exist, either may win. An unparsable level falls through to the default.
                    result = LogLevel.parseFromServer(logLevelStr);
                    break;
                }
            }

            // If no result is found - use default log level
            result = result == null ? this.defaultLogLevel : result;

            // Cache newly-provided log level
            componentDeviceCache.put(componentDevice, result);

            return result;
        }
    }

    /**
     * Provides log level for componentCode created by the SDK.
     * Results are cached per componentCode.
     *
     * @param componentCode the componentCode. If <code>componentCode</code> is defined, its <b>log level</b> is returned,
     *                      otherwise the <b>SDK device log level</b> is returned.
     * @return the log level for <code>componentCode</code>.
     */
    @NonNull
    public LogLevel getLogLevelFor(@Nullable final ComponentCode componentCode) {
        // A null code uses the SDK device level.
        if (componentCode == null) {
            return getLogLevelFor(ComponentDevice.SDK);
        } else {
            // Try reading from the cache
            final LogLevel cachedLogLevel = componentCodeCache.get(componentCode);
            if (cachedLogLevel != null) return cachedLogLevel;

            LogLevel result = null;
            // For example "SDK.NET". startsWith below also matches longer keys, such as "SDK.NETX"
            // for the code NET.
            final String componentDeviceFullId = ComponentDevice.SDK.getName() + "." + componentCode.name();
            for (final String logEventFilterIdentifier : componentLogLevelMap.keySet()) {
                if (TextUtils.isEmpty(logEventFilterIdentifier))
                    continue;

                if (logEventFilterIdentifier.startsWith(componentDeviceFullId)) {
                    final String logLevelStr = componentLogLevelMap.get(logEventFilterIdentifier);
                    result = LogLevel.parseFromServer(logLevelStr);
                    break;
                }
            }

            // If no result is found - use the SDK device log level
            result = result == null ? getLogLevelFor(ComponentDevice.SDK) : result;

            // Cache newly-provided log level
            componentCodeCache.put(componentCode, result);

            return result;
        }
    }
}
