/*
 * Two AlertDialog helpers: a notice whose button only dismisses it, and a prompt that feeds a
 * corrected user name back through OnUserNameConfirmListener.
 */
package com.lanravio.service.utils;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    /** Receives the user name confirmed in the user-not-found dialog. */
    public interface OnUserNameConfirmListener {
        void onConfirm(String userName);
    }

    /** A message with one button that closes it. */
    public static void showAlert(Context context, String message, String button) {
        // A null click listener still lets the button dismiss the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show();
    }

    /**
     * The looked-up user was not found: the dialog shows the message and the user name, which can be
     * re-entered; the button hands the (non-empty) name to the listener.
     */
    public static void showUserNotFoundDialog(Context context, String button, String message, String title,
                                              String username, OnUserNameConfirmListener listener) {
        // Single-line field prefilled with the name that was not found, so it can be edited rather
        // than retyped.
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(username);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(button, (dialog, which) -> {
                    // Trimmed first, so a name of only spaces counts as empty; the dialog still
                    // closes, but the listener is not called.
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        listener.onConfirm(name);
                    }
                }).show();
    }
}
