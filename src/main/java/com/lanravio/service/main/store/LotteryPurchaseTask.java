/*
 * Sends a finished Google Play purchase to the backend for checking. It fills the activity's
 * pending paymentRequest with the purchase JSON and signature taken from the intent, shows the
 * progress layout, then calls googlePayCallBack with a GooglePayObserver built on this task. The
 * observer gets the whole task, so the activity, intent, tag and product id stay readable from it.
 */
package com.lanravio.service.main.store;

import android.content.Intent;
import android.view.View;

import com.lanravio.service.data.RepositoryNewNew;

/**
 * Hands a Google Play purchase made on the lottery screen to the backend for verification;
 * GooglePayObserver handles the answer. Runs on the main thread, since it touches views.
 */
final class LotteryPurchaseTask implements Runnable {
    final LotteryActivity activity;
    final Intent intent;
    final String tag;
    final String dataString;

    /** tag is the offer type, am the price (not needed here), dataString the product id. */
    LotteryPurchaseTask(LotteryActivity activity, Intent intent, String tag, String am, String dataString) {
        this.activity = activity;
        this.intent = intent;
        this.tag = tag;
        this.dataString = dataString;
    }

    @Override
    public void run() {
        // startPurchase builds the request before billing starts.
        if (activity.paymentRequest == null) {
            return;
        }
        // The intent extras "originalJson" and "signature" are copied onto the request for the
        // backend to check.
        activity.paymentRequest.setData(intent.getStringExtra("originalJson"));
        activity.paymentRequest.setSignature(intent.getStringExtra("signature"));
        // Progress is shown before the call; hiding it is left to the observer.
        activity.progressBarLayout.setVisibility(View.VISIBLE);
        RepositoryNewNew.getInstacne().googlePayCallBack(new GooglePayObserver(this), activity.paymentRequest);
    }
}
