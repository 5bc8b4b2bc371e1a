package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.XmlRes;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Date;

/**
 * Utility class to save pairs key-value
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SharedPreferenceUtils {

    /**
     * Separator for stored int arrays; for example {1, 2, 3} is stored as "1;2;3".
     */
    private final static String SEMICOLON = ";";
    /**
     * Stored for null or empty arrays and also the read default, so an unset key reads back as an
     * empty array.
     */
    private final static String EMPTY_STR = "";

    /**
     * Static helpers only; no instances.
     */
    private SharedPreferenceUtils() {
        // No instance for me
    }

    /**
     * Check if a key exists in sharedPreferences
     *
     * @param context
     * @param key
     * @return True if the key exists
     */
    public static boolean containsKey(@NonNull Context context, @NonNull String key) {
        // Every helper goes through the application context, so callers passing an Activity all
        // share the same default preferences file.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.contains(key);
    }

    /**
     * Insert a bool at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setBool(@NonNull Context context, @NonNull String key, boolean value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putBoolean(key, value);

        // apply() writes to disk asynchronously; the value is visible to reads right away, but a
        // crash may lose it.
        sharedPreferencesEditor.apply();
    }

    /**
     * Get a double from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, 0 if not set
     */
    public static double getDouble(@NonNull Context context, @NonNull String key) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The double is kept as its raw long bits, so values keep full precision. The 0 default
        // gives 0.0 for an unset key.
        return Double.longBitsToDouble(sharedPreferences.getLong(key, 0));
    }

    /**
     * Insert a double at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setDouble(@NonNull Context context, @NonNull String key, double value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // Must stay paired with getDouble. Reading this key with getLong returns the raw bits, not
        // the number.
        sharedPreferencesEditor.putLong(key, Double.doubleToLongBits(value));

        sharedPreferencesEditor.apply();
    }

    /**
     * Get a bool from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, false if not set
     */
    public static boolean getBool(@NonNull Context context, @NonNull String key) {
        return getBool(context, key, false);
    }

    /**
     * Get a bool from the key specified
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return value at the key specified, defaultValue if not set
     */
    public static boolean getBool(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Insert a String at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setString(@NonNull Context context, @NonNull String key, String value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putString(key, value);

        sharedPreferencesEditor.apply();
    }

    /**
     * Get a String from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, null if not set
     */
    public static String getString(@NonNull Context context, @NonNull String key) {
        return getString(context, key, null);
    }

    /**
     * Overload for callers that already hold a specific SharedPreferences instance, which need not
     * be the default one.
     */
    public static void setString(SharedPreferences sharedPreferences, @NonNull String key, String value) {
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putString(key, value);

        sharedPreferencesEditor.apply();
    }

    /**
     * Returns null when the key is unset.
     */
    public static String getString(SharedPreferences sharedPreferences, @NonNull String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Get a String from the key specified
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return value at the key specified, defaultValue if not set
     */
    public static String getString(@NonNull Context context, @NonNull String key, String defaultValue) {
        // The only getter that checks for a null context; it returns null even when a default
        // value is given.
        if (context == null) return null;

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Insert an int at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setInt(@NonNull Context context, @NonNull String key, int value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putInt(key, value);

        sharedPreferencesEditor.apply();
    }

    /**
     * Get an integer from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, 0 if not set
     */
    public static int getInt(@NonNull Context context, @NonNull String key) {
        return getInt(context, key, 0);
    }


    /**
     * Separates unset (null) from a stored 0, which getInt cannot do. It uses the context as
     * given, not the application context.
     */
    public static Integer getInteger(@NonNull Context context, @NonNull String key) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(key)) {
            return getInt(context, key, 0);
        } else {
            return null;
        }
    }


    /**
     * Removing a missing key has no effect.
     */
    public static void removeKey(@NonNull Context context, String key) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.remove(key);

        sharedPreferencesEditor.apply();

    }

    /**
     * Get an integer from the key specified
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return value at the key specified, defaultValue if not set
     */
    public static int getInt(@NonNull Context context, @NonNull String key, int defaultValue) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.getInt(key, defaultValue);
    }


    /**
     * Insert a long at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setLong(@NonNull Context context, @NonNull String key, long value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putLong(key, value);

        sharedPreferencesEditor.apply();
    }

    /**
     * Get a long from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, 0 if not set
     */
    public static long getLong(@NonNull Context context, @NonNull String key) {
        return getLong(context, key, 0);
    }

    /**
     * Get a long from the key specified
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return value at the key specified, defaultValue if not set
     */
    public static long getLong(@NonNull Context context, @NonNull String key, long defaultValue) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Insert a Date at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setDate(@NonNull Context context, @NonNull String key, Date value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // A null date throws a NullPointerException. The epoch, 0 ms, is stored as 0, which
        // getDate reads back as unset.
        sharedPreferencesEditor.putLong(key, value.getTime());

        sharedPreferencesEditor.apply();
    }

    /**
     * Get a Date from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, null if not set
     */
    public static Date getDate(@NonNull Context context, @NonNull String key) {
        // A stored value of 0 counts as unset, so a date at the epoch reads back as null.
        final long value = getLong(context, key);
        if (value == 0) {
            return null;
        }
        // Reads the preference a second time rather than reusing value; a write in between could
        // return a different date.
        return new Date(getLong(context, key));
    }


    /**
     * Insert a float at the key specified
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setFloat(@NonNull Context context, @NonNull String key, float value) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putFloat(key, value);

        sharedPreferencesEditor.apply();
    }

    /**
     * Get a float from the key specified
     *
     * @param context
     * @param key
     * @return value at the key specified, 0 if not set
     */
    public static float getFloat(@NonNull Context context, @NonNull String key) {
        return getFloat(context, key, 0);
    }

    /**
     * Get a float from the key specified
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return value at the key specified, defaultValue if not set
     */
    public static float getFloat(@NonNull Context context, @NonNull String key, float defaultValue) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Insert an array of integer at the key specified
     *
     * @param context
     * @param key
     * @param intArray
     */
    public static void setIntArray(@NonNull Context context, @NonNull String key, int[] intArray) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // Null and empty arrays are both stored as the empty string and both read back as an empty
        // array.
        if (intArray != null && intArray.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < intArray.length; i++) {
                stringBuilder.append(intArray[i]);

                // No trailing separator, so splitting gives exactly one token per element.
                if (i != intArray.length - 1) {
                    stringBuilder.append(SEMICOLON);
                }
            }

            sharedPreferencesEditor.putString(key, stringBuilder.toString());
        } else {
            sharedPreferencesEditor.putString(key, EMPTY_STR);
        }

        sharedPreferencesEditor.apply();
    }

    /**
     * Get an int array from the key specified
     *
     * @param context
     * @param key
     * @return array of int at the key specified, it returns an empty array if not set
     */
    public static int[] getIntArray(@NonNull Context context, @NonNull String key) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // A key holding a non-string value makes getString throw ClassCastException.
        final String arrayAsString = sharedPreferences.getString(key, EMPTY_STR);

        int[] result = new int[]{};

        // "".split(";") would give one empty token; this check returns an empty array for an empty
        // string.
        if (!arrayAsString.equals(EMPTY_STR)) {
            String[] splittedArray = arrayAsString.split(SEMICOLON);

            if (splittedArray != null && splittedArray.length > 0) {
                for (String s : splittedArray) {
                    try {
                        // Each element builds a new array, so cost grows with the square of the
                        // length. Unparseable tokens are logged and skipped, so the result can be
                        // shorter than what was stored.
                        result = Utils.concatArray(result, Integer.parseInt(s));
                    } catch (NumberFormatException nfe) {
                        Log.w("PreferenceUtils", nfe);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Initialize the Default Preferences
     *
     * @param context
     * @param xmlResource
     */
    public static void initDefaultValues(@NonNull Context context, @XmlRes int xmlResource) {
        // With readAgain false, the XML defaults are applied only once and never overwrite values
        // already set.
        PreferenceManager.setDefaultValues(context, xmlResource, false);
    }

    /**
     * Clear all the preferences
     *
     * @param context
     */
    public static void clearAllPreferences(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // Wipes every key in the default preferences, including values stored by other helpers and
        // JsonCache.
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.apply();
    }
}
