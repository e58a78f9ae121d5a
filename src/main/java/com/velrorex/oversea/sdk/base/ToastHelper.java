package com.velrorex.oversea.sdk.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows a short toast from any thread; an empty message shows nothing. */
public class ToastHelper {
    public static void toast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
