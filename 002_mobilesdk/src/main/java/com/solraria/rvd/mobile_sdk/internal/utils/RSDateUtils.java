/*
 * Gives each caller its own timestamp format with millisecond precision; Locale.US keeps the
 * digits ASCII whatever the device locale.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RSDateUtils {

    /**
     * A new format "yyyyMMddHHmmssSSS" in the default time zone (SimpleDateFormat is not thread-safe).
     */
    public static SimpleDateFormat yyyyMMddHHmmssSSS() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
    }
}
