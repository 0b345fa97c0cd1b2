/*
 * Shows a single-button alert on the Activity's UI thread through one shared instance.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * 在UI线程显示提示框
 */
public class DialogUtils {
    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    private static final DialogUtils instance = new DialogUtils();

    public static DialogUtils getInstance() {
        return instance;
    }

    /**
     * 只有确认按钮、不能取消的提示框
     */
    public void showAlert(Activity activity, String msg, String confirm, OnConfirmListener listener) {
        // The clicked positive button is looked up from the dialog and passed to the listener;
        // back presses and outside touches do not dismiss it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(confirm, (dialog, which) ->
                        listener.onConfirm(((AlertDialog) dialog).getButton(which))).show());
    }
}
