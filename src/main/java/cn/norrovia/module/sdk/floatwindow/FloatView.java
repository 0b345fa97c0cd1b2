/*
 * A frame that inflates a layout chosen by resource name into itself; the click interface lets
 * callers react without taking a View argument.
 */
package cn.norrovia.module.sdk.floatwindow;

import android.content.Context;
import android.widget.FrameLayout;

import cn.norrovia.utils.ResourceUtils;

/**
 * 浮标：浮窗收起时显示在游戏上方，点击后展开菜单
 */
public class FloatView extends FrameLayout {
    public interface OnFloatClickListener {
        void onClick();
    }

    public FloatView(Context context, String layoutName) {
        super(context);
        inflate(context, ResourceUtils.getResId(context, layoutName, "layout"), this);
    }
}
