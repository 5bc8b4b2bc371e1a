/*
 * Converts a stored log configuration record into the domain entity, returning null for a null
 * record and turning the stored byte back into a LogLevel.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.LogConfigurationEntity;

class LogConfigurationDataMapper {

    static LogConfigurationEntity toEntity(LogConfigurationLSModel model) {
        if (model == null)
            return null;

        LogConfigurationEntity ret = new LogConfigurationEntity();
        ret.setLogLevel(LogLevel.parse(model.getLogLevel()));
        return ret;
    }
}
