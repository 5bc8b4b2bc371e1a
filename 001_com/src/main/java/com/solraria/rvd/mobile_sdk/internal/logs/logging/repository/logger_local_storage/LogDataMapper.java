/*
 * Turns stored LogLSModel records back into LogEntity objects, reversing the field mapping that
 * LocalStorageLogger uses when saving them.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.logger_local_storage;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.LogLSModel;

import java.util.ArrayList;
import java.util.List;

class LogDataMapper {


    static LogEntity toEntity(LogLSModel model) {

        // A null record maps to null instead of throwing.
        if(model == null) return null;

        LogEntity ret = new LogEntity();
        ret.message = model.realmGet$msg();
        ret.componentCode = model.realmGet$componentCode();
        ret.time = model.realmGet$time();
        // The level is stored as its bit value and parsed back into a LogLevel here.
        ret.level = LogLevel.parse(model.realmGet$level());
        ret.processRef = model.realmGet$processRef();
        ret.tags = LogLSModel.toArrayTags(model.realmGet$tags());

        return ret;
    }

    static List<LogEntity> toEntities(List<LogLSModel> obj) {
        return toEntities(obj, 0);
    }

    // with a positive limit only the last "limit" items are mapped
    static List<LogEntity> toEntities(List<LogLSModel> obj, int limit) {
        // Null or empty input returns null rather than an empty list.
        if(obj == null || obj.size() == 0) return null;

        // Sizes the list to the count that will actually be added, for example min(3, 10) = 3.
        int returnedSize = limit > 0 ? Math.min(limit, obj.size()) : obj.size();
        List<LogEntity> ret = new ArrayList<>(returnedSize);
        if(limit > 0) {
            // With 10 items and limit 3 this maps indexes 7, 8 and 9; with limit 20 the start
            // clamps to 0 and all ten are mapped.
            for(int i = Math.max(0, obj.size() - limit); i < obj.size(); i++) {
                ret.add(LogDataMapper.toEntity(obj.get(i)));
            }
        }else {
            for(LogLSModel item : obj)
                ret.add(LogDataMapper.toEntity(item));
        }
        return ret;
    }
}
