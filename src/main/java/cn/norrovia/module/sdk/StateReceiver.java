/*
 * Two static integer states that callers overwrite through the setters, where the latest call
 * wins.
 */
package cn.norrovia.module.sdk;

/**
 * 保存模块设置的网络数据状态与系统时间修改状态
 */
public class StateReceiver {
    private static int dataState;
    private static int systemTimeChange;

    public static void setDataState(int state) {
        dataState = state;
    }

    public static void setSystemTimeChange(int state) {
        systemTimeChange = state;
    }
}
