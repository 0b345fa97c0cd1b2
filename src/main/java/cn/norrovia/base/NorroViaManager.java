/*
 * Connects a host game Activity to the SDK modules through static state. init stores the Activity
 * and the message consumer, creates three modules in a fixed order, initialises each one and
 * registers those that implement ActivityListener for lifecycle calls. handleCommand fans game
 * commands out to every module, and rpcCall wraps a cmd/data pair into one JSON string for the
 * consumer. onDestroy clears the lifecycle listeners first, then disposes and drops the modules.
 */
package cn.norrovia.base;

import android.app.Activity;

import cn.norrovia.base.ULActivityEvents.ActivityListener;
import cn.norrovia.module.sdk.ULDefaultModule;
import cn.norrovia.module.sdk.ULFloatModule;
import cn.norrovia.module.sdk.ULQq;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import event.bus.core.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * SDK入口：游戏Activity启动SDK、转发命令，并通过监听者接收模块的RPC消息
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    /**
     * Emptied by onDestroy, after which handleCommand reaches no module until init runs again.
     */
    private static final List<ULModuleBase> modules = new ArrayList<>();
    private static Activity activity;
    private static Consumer<String> rpcListener;

    static {
        // 禁区提示确认后退出游戏
        EventDispatcher.getInstance().addListener("eventExitGameWithoutThird", data -> activity.finish());
    }

    public static void init(Activity gameActivity, Consumer<String> listener) {
        activity = gameActivity;
        rpcListener = listener;
        ULLog.info(TAG, "config:" + ULTool.getConfig());
        modules.add(new ULDefaultModule());
        modules.add(new ULFloatModule());
        modules.add(new ULQq());
        for (ULModuleBase module : modules) {
            module.onInitModule();
            if (module instanceof ActivityListener) {
                ULActivityEvents.addListener((ActivityListener) module);
            }
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * 把游戏的命令交给每个模块
     */
    public static void handleCommand(String command) {
        // Every module sees every command, and their return values are ignored.
        for (ULModuleBase module : modules) {
            module.handleCommand(command);
        }
    }

    public static void onDestroy() {
        ULActivityEvents.onDestroy();
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
        modules.clear();
    }

    public static void JsonRpcCall(String cmd, JsonObject data) {
        rpcCall(cmd, data, true);
    }

    /**
     * 向游戏发送{"cmd":...,"data":...}，bJson为false时data以字符串发送
     */
    public static void rpcCall(String cmd, JsonObject data, boolean bJson) {
        JsonObject msg = new JsonObject();
        msg.set("cmd", cmd);
        // With bJson false the object is serialised first, so data arrives as a JSON string rather
        // than as a nested object.
        msg.set("data", bJson ? data : Json.value(data.toString()));
        // init must have set the consumer before any call gets here.
        rpcListener.accept(msg.toString());
    }
}
