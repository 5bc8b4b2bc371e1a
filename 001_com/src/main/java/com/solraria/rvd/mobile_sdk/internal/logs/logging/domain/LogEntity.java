/*
 * Represents one log entry and turns it into a single tab-separated server line through
 * LoggerRepository.DEFAULT_SERVER_LOG_FORMAT. The instance format takes the level's
 * backendDescription, the static overload builds the line with helpers for tags, process reference
 * and message, and the instance format then adds a colon to the timezone offset.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.domain;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Entity of log entry
 */
public class LogEntity {
    public static final String FIELD_NAME_TIME = "time";
    public long time;
    public LogLevel level;
    public String componentCode;
    public String[] tags;
    public String processRef;
    public String message;

    @Override
    public String toString() {
        try {
            // If formatting throws, toString falls back to a plain dump of the fields.
            return LogEntity.format(this);
        } catch (Exception e){
            return "LogEntity{" +
                    "time=" + time +
                    ", level=" + level +
                    ", componentCode='" + componentCode + '\'' +
                    ", tags=" + Arrays.toString(tags) +
                    ", processRef='" + processRef + '\'' +
                    ", msg='" + message + '\'' +
                    '}';
        }
    }

    public static String format(LogEntity log){
        if(log == null){
            return null;
        }
        // A null level gives an empty level string, so the line reads "-NET" instead of "I-NET".
        String ret = format(log.time, ((log.level != null) ? log.level.backendDescription : ""), log.componentCode, log.tags, log.processRef, log.message);
        // add ':' to timezone
        // The first " +HHMM" or " -HHMM" is the offset, e.g. "... +0200\t" becomes "... +02:00\t".
        ret = ret.replaceFirst(" ([+-]\\d{2})(\\d{2})(?!\\d)", " $1:$2");
        return ret;
    }

    public static String format(long time, String level, String componentCode, String[] tags, String processRef, String message){
        // Locale.US keeps the date digits ASCII; %tz prints the JVM default zone offset for this
        // Date, e.g. +0200.
        String ret = String.format(Locale.US, LoggerRepository.DEFAULT_SERVER_LOG_FORMAT, new Date(time), level,
                componentCode, formatTags(tags), formatProcRef(processRef), obfuscate(message));
        return ret;
    }

    public static String formatTags(@Nullable String[] tags){
        String strTags;
        // Example: {"net","db"} becomes "#net,#db"; when Utils.isNotEmpty rejects the array the
        // result is "-".
        if(Utils.isNotEmpty(tags)){
            strTags = "";
            for(int i = 0; i < tags.length; i++){
                if(i != 0){
                    strTags += ',';
                }
                strTags += '#';
                strTags += tags[i];
            }
        } else {
            strTags = "-";
        }
        return strTags;
    }

    public static String formatProcRef(@Nullable String processRef){
        return Utils.isNotEmpty(processRef) ? processRef : "-";
    }

    private static String obfuscate(String message){
        String ret = message;
        if(Utils.isNullOrEmpty(message)){
            return ret;
        }
        // Newlines become tabs so the entry stays on one line, then trim drops leading and
        // trailing whitespace, including tabs made from edge newlines.
        ret = message.replace("\n", "\t");
        ret = ret.trim();

        return ret;
    }
}
