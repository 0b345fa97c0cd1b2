/*
 * Keeps a static list of lifecycle listeners and forwards resume, pause and destroy from the host
 * Activity to each one in registration order. The host has to call these methods itself, and only
 * these three of the interface's callbacks are dispatched here.
 */
package cn.norrovia.base;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 把游戏Activity的生命周期转发给注册的模块
 */
public class ULActivityEvents {
    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onAttachedToWindow();

        void onBackPressed();

        void onConfigurationChanged(Configuration newConfig);

        void onCreate();

        void onDestroy();

        void onNewIntent(Intent intent);

        void onPause();

        void onRestart();

        void onResume();

        void onStart();

        void onStop();

        void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice.
     */
    private static final List<ActivityListener> listeners = new ArrayList<>();

    public static void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public static void onResume() {
        for (ActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (ActivityListener listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * Activity销毁后其监听者不再接收事件
     */
    public static void onDestroy() {
        for (ActivityListener listener : listeners) {
            listener.onDestroy();
        }
        // Cleared after notifying, so listeners must be added again after the next init.
        listeners.clear();
    }
}
