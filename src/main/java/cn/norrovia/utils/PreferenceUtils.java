/*
 * Reads typed values from a private SharedPreferences file named on each call, returning the
 * caller's default when the key is absent.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读取SharedPreferences
 */
public class PreferenceUtils {
    private static final PreferenceUtils instance = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return instance;
    }

    private SharedPreferences get(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * A key stored under another type makes the Android getter throw ClassCastException instead of
     * returning the default.
     */
    public boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return get(context, file).getBoolean(key, defaultValue);
    }

    public String getString(Context context, String file, String key, String defaultValue) {
        return get(context, file).getString(key, defaultValue);
    }

    public int getInt(Context context, String file, String key, int defaultValue) {
        return get(context, file).getInt(key, defaultValue);
    }
}
