/*
 * Inflates a layout chosen by name into itself and lets a binder pick which child views to wire
 * up, using their id names.
 */
package cn.norrovia.module.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗菜单：菜单项由MenuItemBinder按布局中的id名收集并绑定
 */
public class FloatMenu extends FrameLayout {
    public interface MenuItemBinder {
        void collectItemIds(List<String> list);

        void bindItem(String id, View view);
    }

    public FloatMenu(Context context, String layoutName) {
        super(context);
        inflate(context, ResourceUtils.getResId(context, layoutName, "layout"), this);
    }

    public void bindItems(MenuItemBinder binder) {
        // A fresh list on each call; the binder fills it, then each name is resolved as an id
        // resource and the matching view is handed back to the binder.
        List<String> ids = new ArrayList<>();
        binder.collectItemIds(ids);
        for (String id : ids) {
            binder.bindItem(id, findViewById(ResourceUtils.getResId(getContext(), id, "id")));
        }
    }
}
