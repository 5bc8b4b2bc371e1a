/*
 * Static wrappers over Android and Joda-Time: Base64 in standard and URL-safe form, day
 * differences, the boot clock, the user's locale string and a battery check. Every method stands
 * alone and none keeps state.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers that wrap Android APIs.
 */
public class AndroidUtils {

    public static String base64_encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line; without it Android's encoder inserts a line break
        // every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * URL-safe Base64 ('-' and '_' instead of '+' and '/'), for use in URL paths.
     */
    public static String base64_encodeUrl(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] base64_decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * Decodes URL-safe Base64 (as in JWT parts, padding optional) to a UTF-8 string.
     */
    public static String base64_decodeToString(String str) {
        return new String(Base64.decode(str, Base64.URL_SAFE), Charset.forName("UTF-8"));
    }

    /**
     * Whole days from start to end, negative when end is before start.
     */
    public static int daysBetween(@NonNull Date start, @NonNull Date end) {
        // Partial days are dropped: an end 36 hours after the start gives 1.
        return Days.daysBetween(new DateTime(start), new DateTime(end)).getDays();
    }

    public static long getElapsedRealtime() {
        // Milliseconds since boot, including deep sleep, and unaffected by wall-clock changes, so
        // it suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }

    /**
     * The user's locale as language[_COUNTRY], e.g. "en_GB", "de".
     */
    public static String getUserLocale(@Nullable Context context) {
        final Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        return locale.toString();
    }

    /**
     * True when the phone battery is at least minLevel percent, or at least minLevelCharging
     * percent while it is charging. Without a battery status (no battery) the level is ok.
     */
    public static boolean isBatteryLevelOk(@NonNull Context context, int minLevel, int minLevelCharging) {
        // With a null receiver the call only returns the sticky battery broadcast and registers
        // nothing, so nothing needs unregistering.
        final Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return true;
        }
        final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras come back as -1, and a zero scale would divide by zero; in both cases the
        // level counts as ok.
        if (level < 0 || scale <= 0) {
            return true;
        }
        // Integer division rounds down: level 199 of scale 200 gives 99.
        final int percent = level * 100 / scale;
        final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery still on the charger counts as charging. With minLevel 50 and
        // minLevelCharging 30, a level of 40 of 100 passes only while charging or full.
        final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return percent >= (isCharging ? minLevelCharging : minLevel);
    }
}
