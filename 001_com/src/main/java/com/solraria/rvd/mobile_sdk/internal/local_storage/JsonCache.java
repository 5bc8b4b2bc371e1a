/*
 * Saves objects as Gson JSON in the default shared preferences under a caller-chosen key and reads
 * them back as a requested class. Both methods catch exceptions and log a warning, so a failed
 * read returns null.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.google.gson.Gson;

public class JsonCache<T> {

    public static String TAG = JsonCache.class.getSimpleName();
    private static final MobileLogger logger = MobileLogger.forDatabaseEngine().inClass(TAG);

    public static void saveObject(Context context, Object object, String cacheKey) {
        try {
            String json = new Gson().toJson(object);
            logger.atDebug().log("Saving object to cache: {}", json);
            SharedPreferenceUtils.setString(context, cacheKey, json);
        }
        catch (Exception e) {
            logger.atWarning().log("Saving object failure: {}", e.toString());
        }
    }

    public static <T> T getObject(Context context, String cacheKey, Class<T> classOfT) {
        try {
            // A missing key makes getString return null, and Gson's fromJson returns null for null
            // input, so an absent entry also reads as null.
            return new Gson().fromJson(SharedPreferenceUtils.getString(context, cacheKey), classOfT);
        }
        catch (Exception e) {
            logger.atWarning().log("Saving object failure: {}", e.toString());
            return null;
        }
    }

}
