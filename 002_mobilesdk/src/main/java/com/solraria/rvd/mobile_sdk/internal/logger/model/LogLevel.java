/*
 * Defines the six log levels from TRACE to FATAL, each carrying a mask bit from ELevelBitMap, a
 * short backend code, a long name and a numeric value from 1 to 6. parse finds a level by its bit,
 * parseFromServer by code or name, and getLogMask ORs together the bits of a level and every more
 * severe one.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.model;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logic.e.ELevelBitMap;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public enum LogLevel {
    TRACE(ELevelBitMap.TRACE.code, "T", "Trace", (byte)1),
    DEBUG(ELevelBitMap.DEBUG.code, "D", "Debug", (byte)2),
    INFO(ELevelBitMap.INFO.code, "I", "Info", (byte)3),
    WARN(ELevelBitMap.WARN.code, "W", "Warn", (byte)4),
    ERROR(ELevelBitMap.ERROR.code, "E", "Error", (byte)5),
    FATAL(ELevelBitMap.FATAL.code, "F", "Fatal", (byte)6);
    public final byte bit;
    public final String backendDescription;
    private final String longName;
    public final byte value;

    LogLevel(byte bit, String desc, String longName, byte value){
        this.bit = bit;
        this.backendDescription = desc;
        this.longName = longName;
        this.value = value;
    }

    public static LogLevel parse(byte b){
        for(LogLevel lv: LogLevel.values()){
            // Compares against bit, not value; no match returns null.
            if(lv.bit == b){
                return lv;
            }
        }
        return null;
    }

    public static LogLevel parseFromServer(String descFromServer){
        if (Utils.isNullOrEmpty(descFromServer)){
            return null;
        }
        for (LogLevel ll: LogLevel.values()){
            // Case-insensitive on either form, so "w", "W" and "WARN" all give WARN; unknown text
            // gives null.
            if (ll.backendDescription.equalsIgnoreCase(descFromServer) || ll.longName.equalsIgnoreCase(descFromServer)) {
                return ll;
            }
        }
        return null;
    }

    public static int getLogMask(@NonNull LogLevel logLevel){
        switch (logLevel){
            case TRACE:
                return FATAL.bit | ERROR.bit | WARN.bit | INFO.bit | DEBUG.bit| TRACE.bit;
            case DEBUG:
                return FATAL.bit | ERROR.bit | WARN.bit | INFO.bit | DEBUG.bit;
            case INFO:
                // Example: the INFO mask holds the INFO, WARN, ERROR and FATAL bits, so TRACE and
                // DEBUG entries fail canBeLogged.
                return FATAL.bit | ERROR.bit | WARN.bit | INFO.bit;
            case WARN:
                return FATAL.bit | ERROR.bit | WARN.bit;
            case ERROR:
                return FATAL.bit | ERROR.bit;
            case FATAL:
                return FATAL.bit;
        }
        return 0;
    }
}
