/*
 * Resolves resource ids by name and type within the context's own package; getArrayResId is the
 * same lookup with the type fixed to array.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字查找资源id，找不到时为0
 */
public class ResourceUtils {
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getArrayResId(Context context, String name) {
        return getResId(context, name, "array");
    }
}
