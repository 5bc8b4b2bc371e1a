/*
 * Realm-persisted form of a log entry, with the level kept as a byte and the tags joined into one
 * ';'-separated string. toArrayTags and toRealmTags convert tags between the array and stored
 * forms, and toString rebuilds the server line through LogEntity.format, falling back to a field
 * dump if that throws. Fields are read through the realmGet$ accessors so a managed proxy can
 * supply the stored values.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import io.realm.LogLSModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * The logging model of logger
 */
public class LogLSModel extends RealmObject implements LogLSModelRealmProxyInterface {
    public long time;
    public String componentCode;
    /**
     * toString reads this through LogLevel.parse, which compares it with each level's bit.
     */
    public byte level;
    public String tags;
    public String processRef;
    public String msg;

    public LogLSModel() {
        // Only Realm proxy subclasses take this branch to attach their object context; a plain
        // instance skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String toString() {
        try {
            // parse matches the stored byte against each level's bit, not its value; an unknown
            // byte gives null and so an empty level string.
            LogLevel level = LogLevel.parse(realmGet$level());
            return LogEntity.format(realmGet$time(), (level!=null) ? level.backendDescription : "", realmGet$componentCode(), toArrayTags(realmGet$tags()), realmGet$processRef(), realmGet$msg());
        } catch (Exception e){
            return toSimpleString();
        }
    }

    private String toSimpleString(){
        return "LogLSModel{" +
                "time=" + realmGet$time() +
                ", componentCode='" + realmGet$componentCode() + '\'' +
                ", level=" + realmGet$level() +
                ", tags=" + realmGet$tags() +
                ", processRef='" + realmGet$processRef() + '\'' +
                ", msg='" + realmGet$msg() + '\'' +
                '}';
    }

    public static String[] toArrayTags(String realmTags){
        String[] ret = null;
        if (Utils.isNotEmpty(realmTags)) {
            // Example: "net;db" gives {"net","db"}; a null or empty string gives null, and a tag
            // that itself contained ';' comes back split in two.
            ret = realmTags.split(";");
        }
        return ret;
    }
    public static String toRealmTags(String[] arrTags){
        String ret = null;
        // Example: {"net","db"} gives "net;db"; a null or empty array gives null rather than an
        // empty string.
        if (Utils.isNotEmpty(arrTags)) {
            ret = "";
            for(int i = 0; i < arrTags.length; i++){
                if(i != 0){
                    ret += ';';
                }
                ret += arrTags[i];
            }
        }
        return ret;
    }

    //region-getters-setterts
    @Override
    public long realmGet$time() {
        return this.time;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    @Override
    public String realmGet$componentCode() {
        return this.componentCode;
    }

    @Override
    public void realmSet$componentCode(String componentCode) {
        this.componentCode = componentCode;
    }

    @Override
    public byte realmGet$level() {
        return this.level;
    }

    @Override
    public void realmSet$level(byte level) {
        this.level = level;
    }

    @Override
    public String realmGet$tags() {
        return this.tags;
    }

    @Override
    public void realmSet$tags(String tags) {
        this.tags = tags;
    }

    @Override
    public String realmGet$processRef() {
        return this.processRef;
    }

    @Override
    public void realmSet$processRef(String processRef) {
        this.processRef = processRef;
    }

    @Override
    public String realmGet$msg() {
        return this.msg;
    }

    @Override
    public void realmSet$msg(String msg) {
        this.msg = msg;
    }
    //endregion
}
