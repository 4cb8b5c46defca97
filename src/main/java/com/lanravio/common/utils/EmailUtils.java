/*
 * True only for non-null text that wholly matches Android's email address pattern.
 */
package com.lanravio.common.utils;

import android.util.Patterns;

public class EmailUtils {
    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
