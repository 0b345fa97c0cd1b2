/*
 * Sends GET requests asynchronously through one shared OkHttp client whose timeout can be changed.
 */
package cn.norrovia.utils;

import cn.norrovia.base.ULLog;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 异步HTTP请求，回调在后台线程
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static OkHttpClient client = new OkHttpClient();

    /**
     * 设置之后请求的总超时（毫秒）
     */
    public static void setTimeout(String name, long timeout) {
        ULLog.debug(TAG, name + " timeout:" + timeout);
        // Builds a new client rather than changing the old one, so calls already queued keep the
        // old timeout, e.g. 200 makes each later call fail after 200 ms.
        client = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    public static void get(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
