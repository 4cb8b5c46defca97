/*
 * Handles an incoming broadcast by only writing a debug log entry; the broadcast itself is not
 * acted on.
 */
package com.lanravio.service.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.service.utils.LogUtil;

public class ShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the context nor the intent is read, so every broadcast produces the same log
        // line.
        LogUtil.d("ShortCutReceiver","onReceive: ");
    }
}
