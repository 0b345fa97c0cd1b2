/*
 * A resolved id of 0 returns the default, so getString is never called with an id that does not
 * exist.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字读取字符串资源
 */
public class StringResUtils {
    public static String getString(Context context, String name, String defaultValue) {
        int id = ResourceUtils.getResId(context, name, "string");
        return id == 0 ? defaultValue : context.getString(id);
    }
}
