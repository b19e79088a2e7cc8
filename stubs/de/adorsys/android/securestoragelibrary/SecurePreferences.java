/*
 * Stand-in for the secure storage library that held the one-account data of older versions of the
 * app; it is not served. Its store of its own is kept in memory for the life of the process.
 */
package de.adorsys.android.securestoragelibrary;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SecurePreferences {
  private static final Map<String, Object> sValues = new ConcurrentHashMap<>();

  private SecurePreferences() {
  }

  public static void setValue(String key, Object value) {
    sValues.put(key, value);
  }

  public static boolean getBooleanValue(String key, boolean defaultValue) {
    return (Boolean) sValues.getOrDefault(key, defaultValue);
  }

  public static String getStringValue(String key, String defaultValue) {
    Object value = sValues.get(key);
    return value == null ? defaultValue : (String) value;
  }

  public static int getIntValue(String key, int defaultValue) {
    return (Integer) sValues.getOrDefault(key, defaultValue);
  }

  public static void clearAllValues() {
    sValues.clear();
  }
}
