/*
 * Runs a ValueAnimator over the int range and rewrites the text each frame through
 * NumberFormatter, so separators stay in place while counting.
 */
package com.lanravio.service.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanravio.service.utils.NumberFormatter;

/** A text that counts from one coin balance to another, shown with grouped digits ("1,250"). */
public class NumberAnimTextView extends AppCompatTextView {
    private long duration = 1000;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void animateCoins(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(duration);
        // getAnimatedValue returns a boxed Integer, hence the cast; e.g. from 900 to 1250 the
        // frames show values such as "1,043" before "1,250".
        animator.addUpdateListener(a -> setText(NumberFormatter.INSTANCE.format((int) a.getAnimatedValue())));
        animator.start();
    }
}
