/*
 * Routes two JSON commands: one opens a configured chat group through an Intent URI, and the other
 * reports how many groups are configured. Groups come from the comma-separated config
 * "s_sdk_qq_group", and the "index" in the request data picks one. Both answers go back through
 * NorroViaManager JSON RPC calls, and the join reply echoes the caller's index and userData.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.net.Uri;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 处理QQ加群的有关功能
 */
public class ULQq extends ULModuleBase{
    private static final String TAG = "ULQq";
    public ULQq() {
    }

    @Override
    public void onInitModule() {
        ULLog.info(TAG,"onInitModule");

    }

    @Override
    public void onDisposeModule() {
        ULLog.info(TAG,"onDisposeModule");
    }

    @Override
    public String handleCommand(String command) {
        JsonObject jo = JsonObject.readFrom(command);
        String str_cmd = jo.get("cmd").asString();
        JsonValue value = jo.get("data");
        switch (str_cmd) {
            case "/c/joinQqGroup":
                joinQqGroup(value);
                break;
            case "/c/getQqGroupNum":
                handleQqGroupNumRequest(value);
                break;
        }
        return null;
    }

    @Override
    public JsonObject handleJsonRequest(JsonObject param) {
        return null;
    }

    @Override
    public String handleStringRequest(String request) {
        return null;
    }

    private void handleQqGroupNumRequest(JsonValue param) {
        sendQqGroupNum();
    }

    private void joinQqGroup(JsonValue param) {
        String s_qq_group = ULTool.getConfigString("s_sdk_qq_group", "");
        if ("".equals(s_qq_group)) {
            sendJoinQqGroupResult(0, "qq群未配置", param);
            return;
        }
        // The index is 1-based and clamped into range: with "a,b,c", index 5 becomes 3 and picks
        // "c", and a missing index or 0 becomes 1 and picks "a".
        int n_index = ULTool.getJsonInt(param.asObject(), "index", -1);
        if (n_index < 1) {
            n_index = 1;
        }
        int n_qqNum = s_qq_group.split(",").length;
        if (n_index > n_qqNum) {
            n_index = n_qqNum;
        }
        String s_qqGroup = s_qq_group.split(",")[n_index - 1];

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + s_qqGroup));
        // Code 1 means the activity was started; an exception from startActivity, such as no app
        // handling the URI, reports code 0.
        try {
            NorroViaManager.getActivity().startActivity(intent);
            sendJoinQqGroupResult(1, "QQ群详情界面调起成功", param);
        } catch (Exception e) {
            sendJoinQqGroupResult(0, "未安装手Q或安装的版本不支持", param);
        }
    }

    private void sendQqGroupNum() {
        String s_qq_group = ULTool.getConfigString("s_sdk_qq_group", "");
        int n_qqNum = 0;
        // Empty config counts as 0 groups rather than the 1 that splitting an empty string would
        // give.
        if (!"".equals(s_qq_group)) {
            n_qqNum = s_qq_group.split(",").length;
        }
        JsonObject result = new JsonObject();
        result.set("num", n_qqNum);
        NorroViaManager.JsonRpcCall("/c/getQqGroupNumResult", result);
    }

    private void sendJoinQqGroupResult(int code, String str, JsonValue param) {
        JsonObject result = new JsonObject();
        result.set("code", code);
        result.set("msg", str);
        // Echoes the index as the caller sent it, not the clamped one; an absent index (-1) is
        // omitted, and so is a missing userData.
        int n_index = ULTool.getJsonInt(param.asObject(), "index", -1);
        if (n_index != -1) {
            result.set("index", n_index);
        }
        String s_userData = ULTool.getJsonString(param.asObject(), "userData", null);
        if (s_userData != null) {
            result.set("userData", s_userData);
        }
        NorroViaManager.JsonRpcCall("/c/joinQqGroupResult", result);
    }
}
