/*
 * Plays a one-shot float-and-fade on a coin label, resetting visibility, alpha and offset first so
 * a repeat call restarts from the same place.
 */
package com.lanravio.service.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AnimUtil {
    /** Shows a "+N" coin text that floats up and fades out, then hides it. */
    public static void showAddedCoin(Context context, TextView view) {
        // 40 dp in pixels for this screen, e.g. an 80 px rise at density 2.
        float rise = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0f);
        view.animate().translationY(-rise).alpha(0f).setDuration(1200)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }
}
