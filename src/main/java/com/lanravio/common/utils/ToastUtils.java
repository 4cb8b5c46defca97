/*
 * Shows short or long toasts through the application context, so no Activity is needed, but
 * AppContext.instance must already be set.
 */
package com.lanravio.common.utils;

import android.widget.Toast;

public class ToastUtils {
    public static void show(String msg) {
        Toast.makeText(AppContext.instance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(AppContext.instance.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
