/*
 * Pixel helpers: dpToPx uses the system display density, and getScreenSize uses the given
 * context's display metrics.
 */
package com.lanravio.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DimensionUtil {
    public static int dpToPx(float dp) {
        // Rounds rather than truncates: 11dp at density 1.5 is 16.5, which gives 17px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** {width, height} of the screen in px. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }
}
