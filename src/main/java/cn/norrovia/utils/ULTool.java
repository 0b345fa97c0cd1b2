/*
 * Loads the SDK's JSON config from assets once, caches it, and offers typed readers over it and
 * over any JsonObject. Each getter returns the value only when it has the expected JSON type, and
 * the default otherwise; asInt also accepts numeric strings. The other helpers check connectivity,
 * read the screen size and show a simple dialog on the UI thread.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * SDK配置与JSON、屏幕、网络等常用工具
 */
public class ULTool {
    private static final String CONFIG_FILE = "ul_sdk_config.json";
    /**
     * Null until the first read; after that every getConfig call returns the same object, and the
     * tests set this field directly.
     */
    private static JsonObject config;

    /**
     * 第一次调用时从assets读取SDK配置
     */
    public static JsonObject getConfig() {
        if (config == null) {
            // Reads through NorroViaManager's Activity, so this can only run after init has stored
            // one; try-with-resources closes the reader.
            try (Reader reader = new InputStreamReader(NorroViaManager.getActivity().getAssets().open(CONFIG_FILE), "UTF-8")) {
                config = JsonObject.readFrom(reader);
            } catch (IOException e) {
                // A missing or unreadable file is rethrown unchecked, so startup fails instead of
                // running without a config.
                throw new IllegalStateException("SDK config " + CONFIG_FILE + " unreadable", e);
            }
        }
        return config;
    }

    public static String getConfigString(String key, String defaultValue) {
        return getJsonString(getConfig(), key, defaultValue);
    }

    public static int getConfigInt(String key, int defaultValue) {
        return getJsonInt(getConfig(), key, defaultValue);
    }

    public static long getConfigLong(String key, long defaultValue) {
        return getJsonLong(getConfig(), key, defaultValue);
    }

    private static JsonValue get(JsonObject jo, String key) {
        // A null object reads as a missing key, so every getter falls back to its default.
        return jo == null ? null : jo.get(key);
    }

    public static String getJsonString(JsonObject jo, String key, String defaultValue) {
        JsonValue value = get(jo, key);
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    public static int getJsonInt(JsonObject jo, String key, int defaultValue) {
        return asInt(get(jo, key), defaultValue);
    }

    public static long getJsonLong(JsonObject jo, String key, long defaultValue) {
        JsonValue value = get(jo, key);
        // Unlike getJsonInt, a numeric string gives the default here, e.g. "5" gives defaultValue
        // while 5 gives 5.
        return value != null && value.isNumber() ? value.asLong() : defaultValue;
    }

    public static JsonObject getJsonObject(JsonObject jo, String key, JsonObject defaultValue) {
        JsonValue value = get(jo, key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static JsonArray getJsonArray(JsonObject jo, String key, JsonArray defaultValue) {
        JsonValue value = get(jo, key);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    /**
     * 数字或数字字符串转为int，其他值返回默认值
     */
    public static int asInt(JsonValue value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // e.g. "42" and 42 both give 42, while "4x", true or 4.5 throw and give the default.
            return value.isString() ? Integer.parseInt(value.asString()) : value.asInt();
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as unavailable, and so does a network that exists but is not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 在UI线程显示带标题的消息对话框
     */
    public static void showMessageDialog(Activity activity, String title, String msg) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show());
    }
}
