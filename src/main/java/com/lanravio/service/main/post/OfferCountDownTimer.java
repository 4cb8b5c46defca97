/*
 * Shows the time left on an offer in a text view, rewriting it on every tick of an Android
 * CountDownTimer. Formatting is left to SkipChecker.formatTime; the caller starts the timer and
 * sets the tick interval.
 */
package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanravio.service.utils.SkipChecker;

/** Counts an offer's remaining time down in a text view as "HH:mm:ss". */
public class OfferCountDownTimer extends CountDownTimer {
    private final TextView timerView;

    public OfferCountDownTimer(long millisInFuture, long countDownInterval, TextView timerView) {
        super(millisInFuture, countDownInterval);
        this.timerView = timerView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timerView.setText(SkipChecker.formatTime(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // The last tick normally comes before zero is reached, so the finish writes zero itself to
        // leave the view showing no time left.
        timerView.setText(SkipChecker.formatTime(0));
    }
}
