package com.lanravio.service.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    /** A message with one button that closes it. */
    public static void showAlert(Context context, String message, String button) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show();
    }
}
