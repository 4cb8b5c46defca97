/*
 * Starts an ACTION_VIEW intent for the URL; FLAG_ACTIVITY_NEW_TASK lets a non-activity Context,
 * such as the application, start it.
 */
package com.lanravio.service.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {
    /** Opens the URL in the app that handles it, e.g. the browser. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
