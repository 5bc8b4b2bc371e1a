package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.XmlRes;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Date;

/**
 * Utility wrapper around android SharedPreferences
 */
@Deprecated
public class SharedPreferenceUtils {

  private static final String SEMICOLON = ";";

  private static final String EMPTY_STR = "";

  private SharedPreferenceUtils() {
  }

  /**
   * Check if preference with argument key exists
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return true if preference exists, false otherwise
   */
  public static boolean containsKey(Context ctx, @NonNull String key) {
    // A null context is treated as "key absent" rather than throwing.
    if (ctx == null) {
      return false;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.contains(key);
  }

  /**
   * Utility method to store a boolean value inside android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setBool(Context ctx, @NonNull String key, boolean value) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(key, value);
    edit.apply();
  }

  /**
   * Retrieve double value inside android default {@link SharedPreferences}
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return double value for given key if present, 0 otherwise
   */
  public static double getDouble(Context ctx, @NonNull String key) {
    if (ctx == null) {
      return 0;
    }
    // Doubles are stored as their raw long bits, so a missing key reads as the bits 0L, which is
    // 0.0. A key written with a plain putLong reads back as an unrelated double.
    return Double.longBitsToDouble(PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext()).getLong(key, 0L));
  }

  /**
   * Write double value to android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setDouble(Context ctx, @NonNull String key, double value) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    // SharedPreferences has no double type. Storing the long bits keeps the full precision that
    // putFloat would lose.
    edit.putLong(key, Double.doubleToLongBits(value));
    edit.apply();
  }

  /**
   * Retrieve boolean value previously stored inside default {@link SharedPreferences},
   * equivalent with {@link #getBool(Context, String, boolean)}
   *
   * @param key key by which to look up stored preference
   * @return result of {@link #getBool(Context, String, boolean)} with default parameter as false
   */
  public static boolean getBool(Context ctx, @NonNull String key) {
    return getBool(ctx, key, false);
  }

  /**
   * Retrieve boolean value previously stored inside default {@link SharedPreferences}
   *
   * @param ctx          context object used to get default {@link SharedPreferences}
   * @param key          key by which to look up stored preference
   * @param defaultValue default value to return if no preference exists
   * @return value of previously stored preference or the value of {@code defaultValue}
   * if no preference exists
   */
  public static boolean getBool(Context ctx, @NonNull String key, boolean defaultValue) {
    if (ctx == null) {
      return defaultValue;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.getBoolean(key, defaultValue);
  }

  /**
   * Utility method to store a string value inside android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setString(Context ctx, @NonNull String key, String value) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(key, value);
    edit.apply();
  }

  /**
   * Retrieve string value previously stored inside default {@link SharedPreferences},
   * equivalent with {@link #getString(Context, String, String)}
   *
   * @param key key by which to look up stored preference
   * @return result of {@link #getString(Context, String, String)} with default parameter as null
   */
  public static String getString(Context ctx, @NonNull String key) {
    return getString(ctx, key, null);
  }

  /**
   * Works on a given preference file instead of the default one, and has no null guard on prefs.
   */
  public static void setString(SharedPreferences prefs, @NonNull String key, String value) {
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(key, value);
    edit.apply();
  }

  public static String getString(SharedPreferences prefs, @NonNull String key) {
    return prefs.getString(key, null);
  }

  /**
   * Retrieve string value previously stored inside default {@link SharedPreferences}
   *
   * @param ctx          context object used to get default {@link SharedPreferences}
   * @param key          key by which to look up stored preference
   * @param defaultValue default value to return if no preference exists
   * @return value of previously stored preference or the value of {@code defaultValue}
   * if no preference exists
   */
  public static String getString(Context ctx, @NonNull String key, String defaultValue) {
    if (ctx == null) {
      return defaultValue;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.getString(key, defaultValue);
  }

  /**
   * Utility method to store an int value inside android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setInt(@NonNull Context ctx, @NonNull String key, int value) {
    // Unlike the Boolean and String setters, the int and long methods have no null-context check,
    // so a null context throws.
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(key, value);
    edit.apply();
  }

  /**
   * Retrieve int value previously stored inside default {@link SharedPreferences},
   * equivalent with {@link #getInt(Context, String, int)}
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return result of {@link #getInt(Context, String, int)}} with default parameter as 0
   */
  public static int getInt(@NonNull Context ctx, @NonNull String key) {
    return getInt(ctx, key, 0);
  }


  /**
   * Same as {@link #getInt(Context, String)} but returns null if <code>key</code> value does not
   * exist in preferences
   *
   * @param ctx The context used to obtain preferences.
   * @param key The key to obtain value
   * @return the associated value or null
   */
  public static Integer getInteger(@NonNull Context ctx, @NonNull String key) {
    // This uses ctx directly, not the application context; both resolve to the same default
    // preference file.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // The contains check is what tells "absent" (null) apart from a stored 0.
    return prefs.contains(key) ? getInt(ctx, key, 0) : null;
  }

  /**
   * Remove value from preferences by supplied key
   *
   * @param ctx The context used to obtain preferences.
   * @param key The key to clean in preferences.
   */
  public static void removeKey(@NonNull Context ctx, String key) {
    SharedPreferences prefs = PreferenceManager
      .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(key);
    edit.apply();
  }

  /**
   * Retrieve int value previously stored inside default {@link SharedPreferences}
   *
   * @param ctx          context object used to get default {@link SharedPreferences}
   * @param key          key by which to look up stored preference
   * @param defaultValue default value to return if no preference exists
   * @return value of previously stored preference or the value of {@code defaultValue}
   * if no preference exists
   */
  public static int getInt(@NonNull Context ctx, @NonNull String key, int defaultValue) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.getInt(key, defaultValue);
  }

  /**
   * Utility method to store a long value inside android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setLong(@NonNull Context ctx, @NonNull String key, long value) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putLong(key, value);
    edit.apply();
  }

  /**
   * Retrieve long value previously stored inside default {@link SharedPreferences},
   * equivalent with {@link #getLong(Context, String, long)}
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return result of {@link #getLong(Context, String, long)} with default parameter as 0
   */
  public static long getLong(@NonNull Context ctx, @NonNull String key) {
    return getLong(ctx, key, 0);
  }

  /**
   * Retrieve long value previously stored inside default {@link SharedPreferences}
   *
   * @param ctx          context object used to get default {@link SharedPreferences}
   * @param key          key by which to look up stored preference
   * @param defaultValue default value to return if no preference exists
   * @return value of previously stored preference or the value of {@code defaultValue}
   * if no preference exists
   */
  public static long getLong(@NonNull Context ctx, @NonNull String key, long defaultValue) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.getLong(key, defaultValue);
  }

  /**
   * Convenience method to store a Date object into {@link SharedPreferences} as its time in milliseconds.
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setDate(Context ctx, @NonNull String key, Date value) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    // A null date throws here. The stored value is milliseconds since the epoch.
    edit.putLong(key, value.getTime());
    edit.apply();
  }

  /**
   * Convenience method to retrieve a date previously stored, wrapper for {@link #getLong(Context, String)}
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return null if no preference is set previously for given key, a new Date object otherwise
   */
  public static Date getDate(Context ctx, @NonNull String key) {
    long value = getLong(ctx, key);
    // A stored 0, meaning the epoch itself, cannot be told apart from "not set" and also returns
    // null.
    if (value == 0) {
      return null;
    }
    // This reads the preference a second time rather than reusing value.
    return new Date(getLong(ctx, key));
  }

  /**
   * Utility method to store a float value inside android default {@link SharedPreferences}
   *
   * @param ctx   context object used to get default {@link SharedPreferences}
   * @param key   key by which to look up stored preference
   * @param value value to store
   */
  public static void setFloat(Context ctx, @NonNull String key, float value) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    edit.putFloat(key, value);
    edit.apply();
  }

  /**
   * Retrieve float previously stored inside default {@link SharedPreferences},
   * equivalent with {@link #getFloat(Context, String, float)}
   *
   * @param ctx context object used to get default {@link SharedPreferences}
   * @param key key by which to look up stored preference
   * @return result of {@link #getFloat(Context, String, float)} with default parameter as 0
   */
  public static float getFloat(Context ctx, @NonNull String key) {
    return getFloat(ctx, key, 0);
  }

  /**
   * Retrieve float value previously stored inside default {@link SharedPreferences}
   *
   * @param ctx          context object used to get default {@link SharedPreferences}
   * @param key          key by which to look up stored preference
   * @param defaultValue default value to return if no preference exists
   * @return value of previously stored preference or the value of {@code defaultValue}
   * if no preference exists
   */
  public static float getFloat(Context ctx, @NonNull String key, float defaultValue) {
    if (ctx == null) {
      return defaultValue;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    return prefs.getFloat(key, defaultValue);
  }

  /**
   * Store the supplied int[] as a value in preferences as a semicolon separated string
   *
   * @param ctx  context used to obtain default preferences
   * @param key  key by which to look up saved value
   * @param ints array of integer values to store delimited by semi-colon
   */
  public static void setIntArray(Context ctx, @NonNull String key, int[] ints) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    // Null and empty arrays are both stored as "", so they read back the same way.
    if (ints != null && ints.length > 0) {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (int event : ints) {
        sb.append(event);
        // A separator is added after every element except the last, for example {3, 7, 12} becomes
        // "3;7;12".
        if (i != ints.length - 1) {
          sb.append(SEMICOLON);
        }
        i++;
      }
      edit.putString(key, sb.toString());
    } else {
      edit.putString(key, EMPTY_STR);
    }
    edit.apply();
  }

  /**
   * @param ctx context used to obtain default preferences
   * @param key key by which to look up saved value
   * @return array of integer values previously stored with semicolon ';' delimiter
   */
  public static int[] getIntArray(Context ctx, @NonNull String key) {
    if (ctx == null) {
      return new int[0];
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    String value = prefs.getString(key, EMPTY_STR);
    int ret[] = new int[0];
    // An empty string short-circuits to an empty array and skips split, which would otherwise
    // yield one empty token.
    if (!value.equals(EMPTY_STR)) {
      String[] values = value.split(SEMICOLON);
      if (values != null && values.length > 0) {
        for (String str : values) {
          try {
            // Each value grows the array by one, which costs quadratic copying for long lists.
            ret = Utils.concatArray(ret, Integer.parseInt(str));
          } catch (NumberFormatException nfe) {
            Log.w("PreferenceUtils", nfe);
          }
        }
      }
    }
    return ret;
  }

  /**
   * Utility to fill in preferences of the shared preference file
   *
   * @param ctx   context used
   * @param prefs resource id of raw xml - preferences file
   */
  public static void initDefaultValues(Context ctx, @XmlRes int prefs) {
    if (ctx != null) {
      // With false, defaults are applied only once, on the first run; later calls leave values the
      // user has changed alone.
      PreferenceManager.setDefaultValues(ctx, prefs, false);
    }
  }

  /**
   * Clear all preferences
   */
  public static void clearAllPreferences(Context ctx) {
    if (ctx == null) {
      return;
    }
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(ctx.getApplicationContext());
    SharedPreferences.Editor edit = prefs.edit();
    // This wipes every key in the default preference file, including ones this class did not
    // write.
    edit.clear();
    edit.apply();
  }

}
