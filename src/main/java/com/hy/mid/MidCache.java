/*
 * Process-wide static store: init loads the app id, mid id, app key and device GUID into public
 * fields and opens a private preferences file, which the put, get and remove helpers then read and
 * write. Every helper goes through preferences, so init must run first or they throw
 * NullPointerException.
 */
package com.hy.mid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK通用参数本地缓存
 */
public class MidCache {

    /**
     * Null until init fills them; init does not touch HY_VERSION or HY_RECHARGETYPE, which keep
     * the values set in the static block.
     */
    public static String HY_APPID;
    public static String HY_MIDID;
    public static String HY_APPKEY;
    public static String HY_DEVGUID;
    public static String HY_VERSION;
    public static int HY_RECHARGETYPE;

    private static SharedPreferences preferences;

    static {
        HY_APPID = null;
        HY_MIDID = null;
        HY_APPKEY = null;
        HY_DEVGUID = null;
        HY_VERSION = "2.0.0";
        HY_RECHARGETYPE = 0;
    }

    public static void init(final Context context) {
        // Locks on the class so concurrent init calls each assign all fields as one step.
        synchronized (MidCache.class) {
            preferences = context.getSharedPreferences("mqsdk_cache", Context.MODE_PRIVATE);
            HY_APPID = MidUtils.getConfig(context, "HY_APPID");
            HY_MIDID = MidUtils.getConfig(context, "mMidId");
            HY_APPKEY = MidUtils.getConfig(context, "HY_APPKEY");
            HY_DEVGUID = MidUtils.getGuid(context);
        }
    }

    public static void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Missing keys read as -1 here and in getFloat and getLong, so a stored -1 cannot be told
     * apart from an absent key.
     */
    public static int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public static float getFloat(String key) {
        return preferences.getFloat(key, -1f);
    }

    public static long getLong(String key) {
        return preferences.getLong(key, -1L);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
