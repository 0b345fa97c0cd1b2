/*
 * Owns an optional floating window and its menu. The window is created once at init when
 * "i_sdk_common_show_float_menu" is 1, and it follows the activity lifecycle: onPause pauses it,
 * onResume resumes it and onDestroy disposes it. Tapping it pauses the window, expands the menu
 * and marks it expanded. Each menu item id is bound to a visibility flag and a click handler read
 * from config, and the close item collapses the menu, resumes the window and then hides it. Every
 * helper checks floatWindow for null, so the lifecycle calls do nothing when the menu is disabled.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import cn.norrovia.base.ULActivityEvents.ActivityListener;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.floatwindow.FloatMenu;
import cn.norrovia.module.sdk.floatwindow.FloatView;
import cn.norrovia.module.sdk.floatwindow.FloatWindow;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import event.bus.core.EventDispatcher;

import java.util.List;

/**
 * 浮动模块，提供一些浮动操作接口
 */
public class ULFloatModule extends ULModuleBase implements ActivityListener {
    private static final String TAG = "ULFloatModule";
    /**
     * Captured at init; the window is built against this activity, and it is passed as the payload
     * of the settings event.
     */
    private Activity activity;
    /**
     * Raw config value; only 1 enables the floating window.
     */
    private int menuEnabled;
    /**
     * Stays null when the menu is disabled, and is created at most once.
     */
    private FloatWindow floatWindow;


    @Override
    public String handleCommand(String command) {
        return null;
    }

    @Override
    public void onInitModule() {
        ULLog.info(TAG,"onInitModule");
        activity= NorroViaManager.getActivity();
        menuEnabled = ULTool.getConfigInt("i_sdk_common_show_float_menu", 0);
        createFloatWindow();
        // Resumed right after creation instead of waiting for the next onResume.
        resumeFloatWindow();
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public JsonObject handleJsonRequest(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        disposeFloatWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {
        pauseFloatWindow();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        resumeFloatWindow();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public String handleStringRequest(String stringRequest) {
        return null;
    }

    /**
     * 释放浮窗
     */
    private void disposeFloatWindow(){
        if(floatWindow !=null){
            floatWindow.dispose();
        }
    }

    /**
     * 暂停浮窗
     */
    private void pauseFloatWindow(){
        if(floatWindow !=null){
            floatWindow.pause();
        }
    }

    /**
     * 关闭浮窗
     */
    private void hideFloatWindow(){
        if(floatWindow !=null){
            floatWindow.hide();
        }
    }

    /**
     * 创建浮窗
     */
    private void createFloatWindow(){
        // Returns early when config disables the menu or the window already exists.
        if(menuEnabled!=1)
            return;
        if(floatWindow !=null){
            return;
        }
        // The last constructor argument is a quarter of the shorter screen side, so 1080x2340 and
        // 2340x1080 both give 270.
        int w=ULTool.getScreenWidth(activity);
        int h=ULTool.getScreenHeight(activity);
        if(w > h){
            w=h;
        }
        floatWindow =new FloatWindow(activity,"ul_float_view_layout","ul_float_window_layout",0,
                w/4);
        floatWindow.setOnFloatClickListener(new FloatView.OnFloatClickListener() {
            @Override
            public void onClick() {
                // Does nothing unless both the window and its float view exist.
                if(floatWindow !=null&& floatWindow.getFloatView()!=null){
                    pauseFloatWindow();
                    expandFloatMenu();
                    floatWindow.setCollapsed(false);
                }
            }
        });
        floatWindow.setMenuItemBinder(new FloatMenu.MenuItemBinder() {
            @Override
            public void collectItemIds(List<String> list) {
                // bindItem handles only these four ids; any other id falls through with a null
                // listener.
                list.add("ul_float_window_contact_text");
                list.add("ul_float_window_setting");
                list.add("ul_float_window_moreGame");
                list.add("ul_float_window_close");

            }

            @Override
            public void bindItem(String s_id, View view) {
                View.OnClickListener onClickListener=null;
                // The flags are re-read from config on every bind; by default the contact and
                // settings items show and the more-games item is hidden.
                int n_showKef=ULTool.getConfigInt("i_sdk_common_float_menu_show_kefu",1);
                int n_showSetting=ULTool.getConfigInt("i_sdk_common_float_menu_show_policy",1);
                int n_showMoreGame=ULTool.getConfigInt("i_sdk_common_float_menu_show_more_game",0);

                switch (s_id){
                    case "ul_float_window_contact_text":
                        // The contact item only toggles visibility, and its listener stays null,
                        // so any earlier click listener on that view is removed.
                        if(n_showKef==1) {
                            view.setVisibility(View.VISIBLE);
                        }else {
                            view.setVisibility(View.GONE);
                        }
                        break;
                    case "ul_float_window_setting":
                        onClickListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventDispatcher.getInstance().dispatch("eventOpenAdvancedSetting",activity);
                            }
                        };
                        if(n_showSetting==1) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        break;
                    case "ul_float_window_moreGame":
                        onClickListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventDispatcher.getInstance().dispatch("eventJumpLeisureSubject", null);
                            }
                        };
                        if(n_showMoreGame==1) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.GONE);
                        }
                        break;
                    case "ul_float_window_close":
                        onClickListener=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //收起菜单
                                if(floatWindow !=null){
                                    // Collapses before resuming and hiding, the reverse of the tap
                                    // path, which pauses before expanding.
                                    floatWindow.setCollapsed(true);
                                }
                                resumeFloatWindow();
                                hideFloatWindow();
                            }
                        };
                        break;
                }
                // Set for every id, including null, which clears the click listener.
                view.setOnClickListener(onClickListener);
            }
        });

    }

    /**
     * 恢复浮窗
     */
    private void resumeFloatWindow(){
        if(floatWindow!=null)
            floatWindow.resume();
    }


    /**
     * 展开浮窗菜单
     */
    private void expandFloatMenu(){
        if(floatWindow !=null){
            floatWindow.expandMenu();
        }
    }

}
