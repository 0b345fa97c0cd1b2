/*
 * Adds a float button to the game Activity's content at construction, hidden at first, and builds
 * the menu lazily on the first expand, reusing it after that. The collapsed flag ties the two
 * together: resume shows the button only while collapsed, and collapsing hides the menu.
 */
package cn.norrovia.module.sdk.floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 游戏Activity上方的浮窗：收起时显示浮标，展开时显示菜单
 */
public class FloatWindow {
    private final Activity activity;
    private final String menuLayoutName;
    private final FloatView floatView;
    private FloatMenu floatMenu;
    private FloatMenu.MenuItemBinder menuItemBinder;
    private boolean collapsed = true;

    /**
     * @param x    浮标距屏幕左边的距离
     * @param size 浮标的边长
     */
    public FloatWindow(Activity activity, String floatLayoutName, String menuLayoutName, int x, int size) {
        this.activity = activity;
        this.menuLayoutName = menuLayoutName;
        floatView = new FloatView(activity, floatLayoutName);
        floatView.setVisibility(View.GONE);
        // A square of side size, centred vertically on the left edge and moved right by x pixels
        // through the left margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        params.leftMargin = x;
        activity.addContentView(floatView, params);
    }

    public FloatView getFloatView() {
        return floatView;
    }

    public void setOnFloatClickListener(FloatView.OnFloatClickListener listener) {
        floatView.setOnClickListener(view -> listener.onClick());
    }

    public void setMenuItemBinder(FloatMenu.MenuItemBinder binder) {
        menuItemBinder = binder;
    }

    /**
     * 显示菜单，每次展开都重新绑定菜单项
     */
    public void expandMenu() {
        if (floatMenu == null) {
            floatMenu = new FloatMenu(activity, menuLayoutName);
            activity.addContentView(floatMenu, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Binding runs on every expand and calls the binder directly, so setMenuItemBinder must
        // run before the first expandMenu.
        floatMenu.bindItems(menuItemBinder);
        floatMenu.setVisibility(View.VISIBLE);
    }

    /**
     * 收起时隐藏菜单
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        // Expanding does not clear this flag; callers set it to false themselves when they open
        // the menu.
        if (collapsed && floatMenu != null) {
            floatMenu.setVisibility(View.GONE);
        }
    }

    /**
     * 收起状态下重新显示浮标
     */
    public void resume() {
        if (collapsed) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void pause() {
        floatView.setVisibility(View.GONE);
    }

    /**
     * Hides the button and the menu together and marks the window collapsed, so the next resume
     * shows the button.
     */
    public void hide() {
        pause();
        setCollapsed(true);
    }

    /**
     * Both views must still be attached, since getParent is cast and used without a check.
     */
    public void dispose() {
        ((ViewGroup) floatView.getParent()).removeView(floatView);
        if (floatMenu != null) {
            ((ViewGroup) floatMenu.getParent()).removeView(floatMenu);
        }
    }
}
