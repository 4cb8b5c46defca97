/*
 * Network observer tied to a LotteryPurchaseTask, whose activity, intent, dataString and tag it
 * reads. On success it hides the activity's progress overlay and records lottery_cash_buy as the
 * coin source. It then switches the wheel into iap mode, requests a settings refresh, and records
 * the purchase with PurchaseTracker and PurchaseLogger. Failure and disposal do nothing.
 */
package com.lanravio.service.main.store;

import android.view.View;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.utils.PurchaseLogger;
import com.lanravio.service.utils.PurchaseTracker;

import io.reactivex.disposables.Disposable;

class GooglePayObserver extends Observer<BaseBean<String>> {
    final LotteryPurchaseTask owner;

    GooglePayObserver(LotteryPurchaseTask task) {
        super();
        owner = task;
    }

    @Override
    public void OnCompleted() {
        owner.activity.progressBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void OnSuccess(BaseBean<String> stringBaseBean) {
        owner.activity.coinSource = "lottery_cash_buy";
        owner.activity.progressBarLayout.setVisibility(View.GONE);
        owner.activity.googlePayDone = true;
        owner.activity.turntableType = "iap";
        owner.activity.spinType = "iap";
        // setIapTurntableMode also locks the three buttons and starts the wheel.
        owner.activity.setIapTurntableMode();

        owner.activity.appSettingViewModel.refreshAppSetting(new AppSettingViewModel.SuccessCallBack() {
            @Override
            public void onSuccess() {

            }
        });
        // This runs as soon as the refresh is requested, because the refresh callback is empty.
        PurchaseTracker.INSTANCE.trackPurchase(owner.intent, owner.dataString, owner.tag, owner.activity.purchaseSource);
        PurchaseLogger.INSTANCE.logPurchase(owner.dataString, owner.intent, owner.tag);

    }

    @Override
    public void OnDisposable(Disposable disposable) {

    }

    @Override
    public void OnFail(String error) {

    }
}
