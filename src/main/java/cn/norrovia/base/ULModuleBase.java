/*
 * Contract for every SDK module: init and dispose hooks that the manager calls, plus command, JSON
 * and string request handlers.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * SDK模块基类，由NorroViaManager创建、初始化并转发游戏的命令
 */
public abstract class ULModuleBase {
    public abstract String handleCommand(String command);

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract JsonObject handleJsonRequest(JsonObject param);

    public abstract String handleStringRequest(String request);
}
