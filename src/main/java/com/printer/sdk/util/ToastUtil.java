/*
 * Shows one centred short toast at a time: each call cancels the previous toast held in the static
 * field, then, only when context and message are both non-null, creates and shows the new one.
 */
package com.printer.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 显示Toast的通用类
 *
 */
public final class ToastUtil {

    // 当前的Toast
    private static Toast currentToast = null;

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param message 提示
     */
    public static void showToast(Context context, String message) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        if (context != null && message != null) {
            currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            currentToast.setGravity(Gravity.CENTER, 0, 0);
            currentToast.show();
        }
    }
}
