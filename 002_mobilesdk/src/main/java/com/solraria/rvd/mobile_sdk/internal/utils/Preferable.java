package com.solraria.rvd.mobile_sdk.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

/**
 * Builds interface proxies whose get/set methods map onto one SharedPreferences file named after
 * the interface.
 */
public class Preferable {

  private final Context context;

  private Preferable(Context context) {
    this.context = context;
  }

  public static Preferable getInstance(Context context) {
    // The application context is kept so the instance does not hold an Activity.
    return new Preferable(context.getApplicationContext());
  }

  public static <T> void deleteAll(Context context, Class<T> tClass) {
    // Clears the same file that build uses, because both use the class name as the file name.
    context.getSharedPreferences(tClass.getName(), Context.MODE_PRIVATE).edit().clear().apply();
  }

  /**
   * <p>Use interface and create preference settings following methods prefixed with "set" and
   * followed by preference name. To get value just call method prefixed with "get" followed by
   * preference name and heed default value in the first parameter.</p>
   * <p>WARNING: for each data type use unique method names!</p>
   *
   * <blockquote><pre>
   * interface AppPreferences {
   *
   *   //setters
   *   void setBoolean(boolean value);
   *   void setString(String value);
   *
   *   //getters
   *   boolean getBoolean(boolean defValue);
   *   String getString(String defValue);
   *
   * }
   * </pre></blockquote>
   *
   * <p>Then to create instance of preferences that will internally store them in Shared Preferences
   * under the name defined by Interface's name just call method.</p>
   *
   * <blockquote><pre>
   * AppPreferences preferences = Preferable.getInstance(this).build(AppPreferences.class);
   * boolean defValue = true;
   * preferences.setBoolean(defValue);
   * boolean value = preferences.getBoolean(defValue);
   * </pre></blockquote>
   *
   * @param tClass - interface describing prefrences.
   * @param <T>    - any interface or class. Does not have any type constrictions
   *
   * @return instance of {@code tClass}
   */
  public <T> T build(Class<T> tClass) {
    final SharedPreferences preferences = context.getSharedPreferences(tClass.getName(), Context.MODE_PRIVATE);
    final PreferableInvocationHandler invocationHandler = new PreferableInvocationHandler(preferences);
    // The proxy only implements tClass, so tClass must be an interface or newProxyInstance throws.
    final Object proxy = Proxy.newProxyInstance(tClass.getClassLoader(), new Class[] { tClass }, invocationHandler);

    try {
      return tClass.cast(proxy);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static class PreferableInvocationHandler implements InvocationHandler {

    private final SharedPreferences preferences;

    private PreferableInvocationHandler(SharedPreferences preferences) {
      this.preferences = preferences;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      final String methodName = method.getName();

      //
      // Getter
      //
      if (!methodName.equals("get") && methodName.startsWith("get")) {
        // Key is the name after "get" plus the lowercased return type, e.g. getSpeed returning int
        // gives "Speed_int". Because of that suffix, a setter whose parameter type differs gives a
        // different key.
        String key = methodName.replaceFirst("get", "");
        key += "_" + method.getReturnType().getSimpleName().toLowerCase();

        Object defaultValue = null;
        if (args != null && args.length >= 1)
          defaultValue = args[0];

        final Class<?> returnType = method.getReturnType();
        // A null default becomes 0 or false for number and boolean types; an unboxed primitive
        // cannot hold null.
        if (returnType.isAssignableFrom(int.class) || returnType.isAssignableFrom(Integer.class))
          return preferences.getInt(key, defaultValue != null ? (int) defaultValue : 0);
        if (returnType.isAssignableFrom(float.class) || returnType.isAssignableFrom(Float.class))
          return preferences.getFloat(key, defaultValue != null ? (float) defaultValue : 0);
        if (returnType.isAssignableFrom(long.class) || returnType.isAssignableFrom(Long.class))
          return preferences.getLong(key, defaultValue != null ? (long) defaultValue : 0);
        if (returnType.isAssignableFrom(boolean.class) || returnType.isAssignableFrom(Boolean.class))
          return preferences.getBoolean(key, defaultValue != null && (boolean) defaultValue);
        if (returnType.isAssignableFrom(String.class))
          return preferences.getString(key, (String) defaultValue);
        // A Set return type is read only on HONEYCOMB or later; on older versions, or for any
        // other return type, the call falls through and returns null.
        if (returnType.isAssignableFrom(Set.class) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
          return preferences.getStringSet(key, (Set<String>) returnType.cast(defaultValue));
      }

      //
      // Setter
      //
      else if (!methodName.equals("set") && methodName.startsWith("set")) {
        String key = methodName.replaceFirst("set", "");
        // Key is built from the first parameter's type, e.g. setSpeed(int) gives "Speed_int",
        // which matches getSpeed returning int.
        key += "_" + method.getParameterTypes()[0].getSimpleName().toLowerCase();

        // A single null argument, or no arguments at all, removes the key instead of storing a
        // value.
        if (args == null || (args.length == 1 && args[0] == null)) {
          preferences.edit().remove(key).apply();
          return null;
        }

        if (args.length < 1)
          return null;

        // Unmatched parameter types store nothing. Each put runs in its own editor and is applied
        // asynchronously.
        final Object arg = args[0];
        final Class<?> parameterType = method.getParameterTypes()[0];
        if (parameterType.isAssignableFrom(int.class) || parameterType.isAssignableFrom(Integer.class))
          preferences.edit().putInt(key, (Integer) arg).apply();
        else if (parameterType.isAssignableFrom(float.class) || parameterType.isAssignableFrom(Float.class))
          preferences.edit().putFloat(key, (Float) arg).apply();
        else if (parameterType.isAssignableFrom(long.class) || parameterType.isAssignableFrom(Long.class))
          preferences.edit().putLong(key, (Long) arg).apply();
        else if (parameterType.isAssignableFrom(boolean.class) || parameterType.isAssignableFrom(Boolean.class))
          preferences.edit().putBoolean(key, (Boolean) arg).apply();
        else if (parameterType.isAssignableFrom(String.class))
          preferences.edit().putString(key, (String) arg).apply();
        else if (parameterType.isAssignableFrom(Set.class) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
          preferences.edit().putStringSet(key, (Set<String>) arg).apply();
      }

      // Covers setters and unmatched methods; a primitive getter that reaches this line gets a
      // null unbox failure.
      return null;
    }
  }
}
