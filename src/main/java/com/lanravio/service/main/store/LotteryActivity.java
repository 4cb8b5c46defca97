/*
 * Runs a coin lottery on a 3x3 prize board whose centre cell holds no prize. Spins cost coins, are
 * ad spins, or are iap spins after a purchase. Settings LiveData drives balance, prices and offer
 * ids, and each emission adds a turntable-state observer whose first result picks the mode and may
 * start a spin. The wheel's centre button calls spin, which deducts coins locally and asks the
 * server for the stop index. When the wheel stops, the buttons unlock and settings refresh.
 * Purchases go through a popup to PayPal, which refreshes on resume, or to Play billing, which
 * continues in onPurchased.
 */
package com.lanravio.service.main.store;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.NetUrlNew;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.TurnTableResult;
import com.lanravio.service.data.bean.reponse.TurnTableState;
import com.lanravio.service.data.bean.reponse.Turntable;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChangePageEvent;
import com.lanravio.service.entity.PrizeEntity;
import com.lanravio.service.main.PayPalWebActivity;
import com.lanravio.service.main.account.FeedbackActivity;
import com.lanravio.service.main.store.model.TurnTableViewModel;
import com.lanravio.service.main.sub.SubActivity;
import com.lanravio.service.utils.AnimUtil;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.NativeAdManager;
import com.lanravio.service.utils.NumberFormatter;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.UrlOpener;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.analytics.EventName;
import com.lanravio.service.widget.LotteryViewBg;
import com.lanravio.service.widget.LotteryViewNew;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.openmediation.sdk.nativead.AdIconView;
import com.openmediation.sdk.nativead.AdInfo;
import com.openmediation.sdk.nativead.MediaView;
import com.openmediation.sdk.nativead.NativeAd;
import com.openmediation.sdk.nativead.NativeAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.bugly.crashreport.CrashReport;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * openActivity, startGooglePay, isAppInstalled, openActivityWithBundle and the onPurchased hook
 * are inherited from BaseActivity.
 */
public class LotteryActivity extends BaseActivity {
    /**
     * Package-visible because GooglePayObserver refreshes settings through it after a purchase.
     */
    AppSettingViewModel appSettingViewModel;
    @BindView(R.id.coin_animation_view)
    LottieAnimationView coinAnimationView;
    @BindView(R.id.button_bg)
    LottieAnimationView butBg;
    @BindView(R.id.btn_free_turntable)
    LinearLayout btnFreeTurnTable;
    @BindView(R.id.btn_buy_turntable)
    FrameLayout btnBuyTurntable;
    @BindView(R.id.tv_coin_count)
    NumberAnimTextView tvCoinCount;
    @BindView(R.id.iv_nav_gold)
    ImageView ivNavGold;
    @BindView(R.id.iv_bg)
    ImageView bgImg;
    @BindView(R.id.tv_buy_offer)
    TextView tvBuyOffer;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    @BindView(R.id.tv_added_coin)
    TextView tvAddedCoin;
    @BindView(R.id.tv_iap_coins)
    TextView iapCoins;
    @BindView(R.id.lottery_view)
    LotteryViewNew lotteryView;
    @BindView(R.id.lottery_view_bg)
    LotteryViewBg lotteryViewBg;
    @BindView(R.id.v_go_turntable)
    View btnGoTurntable;
    @BindView(R.id.tv_go_head)
    TextView tvGoHead;
    @BindView(R.id.tv_go_bottom)
    TextView tvGoBottom;
    /**
     * Either coin or iap; it chooses which prize list spin rebuilds the board from and whether
     * spin checks and deducts the coin balance. GooglePayObserver also sets it.
     */
    String turntableType = "coin";
    private String offerId;
    private String offerIdForGP;
    /**
     * Lets onTurnTableState do its work once for the activity's life, even though every settings
     * emission adds another state observer.
     */
    private boolean firstStateLoad = true;
    /**
     * Nine cells, indices 0 to 8. It is cleared and refilled in place by refreshSettingsUi,
     * onTurnTableState and spin's success callback, then handed to both wheel views.
     */
    private List<PrizeEntity> prizes = new ArrayList<>();
    /**
     * Set from the latest successful spin reply and formatted into the win dialog when the wheel
     * stops.
     */
    private String prizeDescription = "";
    private boolean isFirstLoad = true;
    PopupWindow popupWindow;
    PaymentRequest paymentRequest;
    /**
     * Holds coin, ad or iap once a mode is chosen. It is sent with endTurnTable, and the value ad
     * makes spin skip the coin check and deduction.
     */
    String spinType = "";
    boolean googlePayDone;
    @BindView(R.id.mopub_layout)
    FrameLayout mopub_layout;
    @BindView(R.id.mProgressBarLayout)
    FrameLayout progressBarLayout;
    @BindView(R.id.tv_times)
    TextView timesTv;
    @BindView(R.id.tv_iap_message)
    TextView tvIapMessage;
    private CountDownTimer freeSpinTimer;
    private TurnTableViewModel storeViewModel;
    private String purchasePrice;
    private boolean adReady = false;
    /**
     * True while a PayPal payment runs outside this screen; onResume clears it and refreshes
     * settings once, so the new balance appears when the user returns.
     */
    private boolean awaitingPayment = false;
    /**
     * Coins deducted by one coin spin; it is 10 until settings supply turntable_task.coin.effect.
     */
    private int spinCost = 10;
    /**
     * Names how the next balance rise was earned. onAppSettingsChanged reports it in a
     * GET_COIN_SUCCESS event when the balance goes up, then clears it so each source is reported
     * once.
     */
    String coinSource = "";
    /**
     * Where purchases made on this screen come from, for purchase tracking.
     */
    String purchaseSource = "lottery";

    /**
     * Opens SubActivity at most three times per calendar day, and not at all when
     * SP_IS_SHOW_SUB_POP is false. For example, a stored value from today ending in _2 becomes
     * now_3 and opens the screen, one ending in _3 does nothing, and one from an earlier day is
     * reset to now_1.
     */
    private void showSubPopIfNeeded() {
        boolean isShowSubPop = SpUtils.get(this, "SP_IS_SHOW_SUB_POP", true);
        if (isShowSubPop) {
            // stored as <timestamp>_<count>; shown at most three times a day
            String subPopShow = SpUtils.getString(this, "SP_SUB_POP_SHOW", "");
            if (TextUtils.isEmpty(subPopShow)) {
                // With nothing stored, a count of 0 for today is assumed, so the first call writes
                // now_1 and opens the screen.
                subPopShow = System.currentTimeMillis() + "_0";
            }
            String[] point = subPopShow.split("_");
            try {
                // A malformed stored value makes the number parsing throw, and the catch below
                // then skips the popup without rewriting the value.
                boolean isSameDay = DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(Long.valueOf(point[0])));
                if (!isSameDay) {
                    SpUtils.putString(this, "SP_SUB_POP_SHOW", System.currentTimeMillis() + "_1");
                    openActivity(SubActivity.class);
                } else if (Integer.valueOf(point[1]) < 3) {
                    SpUtils.putString(this, "SP_SUB_POP_SHOW", System.currentTimeMillis() + "_" + (Integer.valueOf(point[1]) + 1));
                    openActivity(SubActivity.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a native ad view from the ad info already loaded by NativeAdManager and places it in
     * mopub_layout. It returns without change when no ad info is available, and any exception is
     * printed, possibly leaving the slot emptied.
     */
    private void initNativeAd() {
        try {
            NativeAdManager.Companion adManager = NativeAdManager.Companion;
            AdInfo adInfo = adManager.get().getAdInfo();
            if (mopub_layout == null || adInfo == null) return;
            mopub_layout.removeAllViews();
            NativeAdView nativeAdView = new NativeAdView(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            View inflaterView = inflater.inflate(R.layout.layout_native_ad, null);
            TextView title = inflaterView.findViewById(R.id.tv_title);
            title.setText(adInfo.getDesc());
            TextView callToAction_title = inflaterView.findViewById(R.id.ad_call_to_action_title);
            // With no title, the description is shown in the call-to-action title as well.
            if (adInfo.getTitle() != null && !adInfo.getTitle().isEmpty()) {
                callToAction_title.setText(adInfo.getTitle());
            } else {
                callToAction_title.setText(adInfo.getDesc());
            }
            Button actionButton = inflaterView.findViewById(R.id.ad_call_to_action);
            actionButton.setText(adInfo.getCallToActionText());
            MediaView mediaView = inflaterView.findViewById(R.id.ad_media);
            AdIconView iconView = inflaterView.findViewById(R.id.multi_ad_icon);
            nativeAdView.setDescView(title);
            nativeAdView.setAdIconView(iconView);
            nativeAdView.addView(inflaterView);
            nativeAdView.setTitleView(callToAction_title);
            nativeAdView.setCallToActionView(actionButton);
            nativeAdView.setMediaView(mediaView);
            NativeAd.registerNativeAdView(adManager.get().getPlacementId(), nativeAdView, adInfo);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mopub_layout.addView(nativeAdView, layoutParams);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the payment choice popup with the iap reward, one spin and the price copied from
     * tvBuyOffer. Play billing is preselected, and the PayPal row is visible only when
     * MyApplication.usePaypal is true. Confirm hands both offer ids to startPurchase, which reads
     * the checkbox state at that moment.
     */
    private void showPayPopup(String productId, String productIdForGP) {

        View view = LayoutInflater.from(this).inflate(R.layout.popup_lottery_pay, null);
        SmoothCheckBox paypalCheck = view.findViewById(R.id.cb_payapl);
        SmoothCheckBox googleCheck = view.findViewById(R.id.cb_google);
        TextView coinTv = view.findViewById(R.id.tv_coins);
        TextView timesTv = view.findViewById(R.id.tv_times);
        TextView priceTv = view.findViewById(R.id.tv_price);
        FrameLayout llGooglePopup = view.findViewById(R.id.ll_google_popup);
        AppCompatButton btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setText(this.btnConfirm.getText().toString());
        AppConfigHolder appHolder = AppConfigHolder.Companion.getInstance();
        if (appHolder.getAppSettings() != null && appHolder.getAppSettings().turntable_task != null) {
            String coinCount = String.valueOf(appHolder.getAppSettings().turntable_task.iap.minReward);
            coinTv.setText("+" + coinCount);
        }
        timesTv.setText("1 " + this.getString(R.string.lottery_times));
        priceTv.setText(this.tvBuyOffer.getText().toString());

        // Full screen width; the height comes from SP_CONTENT_H, with 0 when it has never been
        // stored.
        popupWindow = new PopupWindow(view, DimensionUtil.getScreenSize(this)[0], SpUtils.get(this, "SP_CONTENT_H", 0), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A background drawable is set so that outside touches can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Tapping the panel itself or its close icon hides the panel; only its link button opens
        // the store page.
        llGooglePopup.setOnClickListener(v -> {
            llGooglePopup.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        llGooglePopup.findViewById(R.id.btn_299_url).setOnClickListener(v -> {
            openGooglePlay(llGooglePopup, v);
        });
        llGooglePopup.findViewById(R.id.iv_close).setOnClickListener(v -> {
            llGooglePopup.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // A tap anywhere on the popup's root view dismisses it.
        view.setOnClickListener(v -> {
            dismissPopup(v);
        });
        // Each row and its checkbox act as a radio pair: checking one side unchecks the other, so
        // one method is selected when confirm is pressed.
        paypalCheck.setOnClickListener(view1 -> {
            paypalCheck.setChecked(true, true);
            googleCheck.setChecked(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
        });
        view.findViewById(R.id.cl_party).setOnClickListener(view14 -> {
            paypalCheck.setChecked(true, true);
            googleCheck.setChecked(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view14);
        });
        googleCheck.setOnClickListener(view12 -> {
            paypalCheck.setChecked(false);
            googleCheck.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view12);
        });
        view.findViewById(R.id.cl_gg).setOnClickListener(view13 -> {
            paypalCheck.setChecked(false);
            googleCheck.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view13);
        });
        paypalCheck.setChecked(false);
        googleCheck.setChecked(true, true);

        if (MyApplication.usePaypal) {
            view.findViewById(R.id.cl_party).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.cl_party).setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> startPurchase(paypalCheck, productId, googleCheck, productIdForGP, v));

        // The popup is not shown once the activity is finishing.
        if (!popupWindow.isShowing() && !isFinishing()) {
            popupWindow.showAtLocation(tvGoHead, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Builds a fresh failure popup on the UI thread each time it is called. The feedback button
     * closes it and opens FeedbackActivity; the close icon only dismisses it.
     */
    private void showPaymentFailPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View paymentFailView = LayoutInflater.from(LotteryActivity.this).inflate(R.layout.popup_pay_fail, null);
                PopupWindow popupWindow = new PopupWindow(paymentFailView, DimensionUtil.getScreenSize(LotteryActivity.this)[0], SpUtils.get(LotteryActivity.this, "SP_CONTENT_H", 0), true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                paymentFailView.findViewById(R.id.btn_feedback).setOnClickListener(view -> {
                    popupWindow.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1008);
                    openActivityWithBundle(FeedbackActivity.class, bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                paymentFailView.findViewById(R.id.iv_close_alert).setOnClickListener(view -> {
                    popupWindow.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(tvGoHead, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * Starts an ad spin with all three buttons locked. onTransferWinning unlocks them when the
     * wheel stops, while spin's failure path unlocks only the go and buy buttons.
     */
    private void setAdTurntableMode() {
        spinType = "ad";
        if (turntableType != null) {
            lotteryView.setStartFlags(false);

            btnFreeTurnTable.setClickable(false);
            btnBuyTurntable.setClickable(false);
            btnGoTurntable.setClickable(false);
            lotteryView.startLottery();
        }
    }

    /**
     * Package-visible so GooglePayObserver can call it after a successful purchase reply. Unlike
     * setAdTurntableMode it also sets turntableType to iap, so spin skips the coin check and
     * rebuilds the board from the iap prize list.
     */
    final void setIapTurntableMode() {
        spinType = "iap";
        turntableType = "iap";

        lotteryView.setStartFlags(false);

        btnFreeTurnTable.setClickable(false);
        btnGoTurntable.setClickable(false);
        btnBuyTurntable.setClickable(false);
        lotteryView.startLottery();
    }

    /**
     * Both view models are scoped to this activity, so they survive rotation. This must run before
     * initView, which observes appSettingViewModel.
     */
    private void initViewModels() {
        storeViewModel = ViewModelProviders.of(this).get(TurnTableViewModel.class);
        appSettingViewModel = ViewModelProviders.of(this).get(AppSettingViewModel.class);
    }

    /**
     * Fills the screen synchronously from settings cached in AppConfigHolder, before any LiveData
     * emission arrives, and does nothing when none are cached. Unlike onAppSettingsChanged, it
     * also rebuilds the board and uses the offer's originalPrice as the stored-price default.
     */
    private void refreshSettingsUi() {
        AppSettings appSettings = AppConfigHolder.Companion.getInstance().getAppSettings();
        if (appSettings != null) {

            if (appSettings.isFreeAdButtonInvisiable) {
                btnFreeTurnTable.setVisibility(View.GONE);
            } else {
                btnFreeTurnTable.setVisibility(View.VISIBLE);
            }

            spinCost = appSettings.turntable_task.coin.effect;
            int currentCoins = 0;
            if (!TextUtils.isEmpty(tvCoinCount.getText().toString())) {
                try {
                    currentCoins = Integer.valueOf(tvCoinCount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            int userCoins = appSettings.user.coins;

            // On the first load the balance is written straight to the text. Later, a higher
            // balance plays the coin animation and shows the difference: with 40 shown and 55 from
            // settings, +15 appears and the text becomes 55 when the animation ends.
            if (userCoins > currentCoins && !isFirstLoad) {
                coinAnimationView.loop(false);
                coinAnimationView.playAnimation();
                coinAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvCoinCount.setText("" + userCoins);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                tvAddedCoin.setText("+" + (userCoins - currentCoins));
                AnimUtil.showAddedCoin(this, tvAddedCoin);
            } else {
                tvCoinCount.setText("" + userCoins);
            }
            int coins = appSettings.turntable_task.iap.minReward;
            String recoverText = getString(R.string.lottery_iap_reward).replace("c1", "" + coins);
            tvIapMessage.setText(recoverText);
            AppConfigHolder appHolder = AppConfigHolder.Companion.getInstance();
            // The price comes from the stored SP_LOTTERY_OFFERS_PRICE, then from the offer's
            // originalPrice, then from its price, whichever first is non-empty.
            String offerPrice = SpUtils.getString(AppContext.instance.getContext(), "SP_LOTTERY_OFFERS_PRICE", appHolder.getLotteryOffer().originalPrice);
            if (TextUtils.isEmpty(offerPrice) && !TextUtils.isEmpty(appHolder.getLotteryOffer().originalPrice)) {
                offerPrice = appHolder.getLotteryOffer().originalPrice;
            }
            if (TextUtils.isEmpty(offerPrice) && !TextUtils.isEmpty(appHolder.getLotteryOffer().price)) {
                offerPrice = appHolder.getLotteryOffer().price;
            }
            btnConfirm.setText(getString(R.string.pay_now) + " " + offerPrice);
            tvBuyOffer.setText(offerPrice);
            this.timesTv.setText("1 " + this.getString(R.string.lottery_times));

            offerId = appSettings.turntable_task.iap.offerId;
            offerIdForGP = appSettings.turntable_task.iap.offerIdForGP;
            purchasePrice = appSettings.turntable_task.iap.price;
            iapCoins.setText("+" + appSettings.turntable_task.iap.minReward);

            // board cells in grid order; the centre cell holds no prize
            List<Turntable> items = appSettings.turntable_task.coin.turntable;
            prizes.clear();
            // Items 0 to 2 fill the top row, items 3 and 4 go down the right side to cell 8, items
            // 5 and 6 run leftwards along the bottom, and item 7 sits at the left middle. List
            // order therefore goes clockwise round the ring, and the list needs at least eight
            // entries.
            prizes.add(new PrizeEntity(0, String.valueOf(items.get(0).count)));
            prizes.add(new PrizeEntity(1, String.valueOf(items.get(1).count)));
            prizes.add(new PrizeEntity(2, String.valueOf(items.get(2).count)));
            prizes.add(new PrizeEntity(3, String.valueOf(items.get(7).count)));
            prizes.add(new PrizeEntity(4, "0"));
            prizes.add(new PrizeEntity(5, String.valueOf(items.get(3).count)));
            prizes.add(new PrizeEntity(6, String.valueOf(items.get(6).count)));
            prizes.add(new PrizeEntity(7, String.valueOf(items.get(5).count)));
            prizes.add(new PrizeEntity(8, String.valueOf(items.get(4).count)));
            lotteryView.setPrizes(prizes);
            lotteryViewBg.bindPrizes(prizes, appSettings.turntable_task.coin.effect + " " + getResources().getString(R.string.coins));

            // isFirstLoad is shared with onTurnTableState (onAppSettingsChanged only reads it).
            // Whichever of the two runs first does the initial refreshPrizes and turns off the
            // silent first balance update.
            if (isFirstLoad) {
                lotteryView.refreshPrizes();
            }
            isFirstLoad = false;
            // When settings were cached, all three buttons unlock here. onCreate then calls
            // initView, which locks go and free again until a turntable state arrives.
            btnGoTurntable.setClickable(true);
            btnFreeTurnTable.setClickable(true);
            btnBuyTurntable.setClickable(true);

        }
    }

    /**
     * Sizes the background to a square of screen width and the go button to a third of it, wires
     * clicks and the wheel's listeners, then starts observing settings. It relies on
     * initViewModels having run.
     */
    private void initView() {
        bgImg.setLayoutParams(new FrameLayout.LayoutParams(DimensionUtil.getScreenWidth(this), DimensionUtil.getScreenWidth(this)));
        // For example, a 1080 px wide screen gives a 1080 by 1080 background with a 360 by 360 go
        // button centred on it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DimensionUtil.getScreenWidth(this) / 3, DimensionUtil.getScreenWidth(this) / 3);
        layoutParams.gravity = Gravity.CENTER;
        btnGoTurntable.setLayoutParams(layoutParams);

        btnGoTurntable.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                spinType = "coin";
                if (turntableType != null) {
                    btnFreeTurnTable.setClickable(false);
                    btnBuyTurntable.setClickable(false);
                    btnGoTurntable.setClickable(false);
                    lotteryView.startLottery();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The go and free buttons stay disabled until settings have filled the board.
        // onTurnTableState re-enables them.
        btnGoTurntable.setClickable(false);
        btnFreeTurnTable.setClickable(false);
        // Every settings emission runs onAppSettingsChanged, which updates balance, prices and ids
        // and adds a turntable-state observer.
        appSettingViewModel.getAppSettings().observe(this, appSettings -> onAppSettingsChanged(appSettings));


        // Fires when the wheel stops. Buttons unlock, settings refresh so the server balance
        // replaces the local deduction, and the win dialog shows the formatted prizeDescription.
        lotteryView.setOnTransferWinningListener(new LotteryViewNew.OnTransferWinningListener() {
            @Override
            public void onTransferWinning(int v) {

                btnGoTurntable.setClickable(true);
                btnFreeTurnTable.setClickable(true);
                btnBuyTurntable.setClickable(true);

                appSettingViewModel.refreshAppSetting();

                final String prizeText = NumberFormatter.INSTANCE.format(prizeDescription);
                TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showWinningDialog(prizeText);
                    }

                    private void showWinningDialog(final String prizeText) {
                        // The dialog appears only while this window has focus, so a win that lands
                        // while another window is on top shows nothing.
                        if (LotteryActivity.this != null && LotteryActivity.this.hasWindowFocus()) {
                            DialogUtils.showAlert(LotteryActivity.this, LotteryActivity.this.getString(R.string.lottery_win).replace("c1", prizeText), "OK");
                        }
                    }
                });
            }
        });

        // The wheel's centre button is what triggers spin and the server request.
        lotteryView.setOnCenterBtnClick(() -> spin());

        // Go always spins in coin mode, so spin checks and deducts the balance before calling the
        // server.
        btnGoTurntable.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                spinType = "coin";
                turntableType = "coin";
                if (turntableType != null) {
                    lotteryView.setStartFlags(false);

                    btnFreeTurnTable.setClickable(false);
                    btnGoTurntable.setClickable(false);
                    btnBuyTurntable.setClickable(false);
                    lotteryView.startLottery();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivNavGold.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The gold icon and the balance text post the same page-change event for other
                // screens to act on.
                EventBus.getDefault().post(new ChangePageEvent(1, 0));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tvCoinCount.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangePageEvent(1, 0));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Reached from every state observer added by onAppSettingsChanged, but it acts only on the
     * first call. A state of iap with on starts an iap spin, coin with on starts an ad spin, and
     * anything else, null included, leaves a coin board idle. It then fills the board from the
     * chosen prize list.
     */
    private void onTurnTableState(AppSettings appSettings, TurnTableState turnTableState) {
        if (firstStateLoad) {
            firstStateLoad = false;
            List<Turntable> items;
            // For example, a state with type iap and state on shows the iap texts and iap prizes
            // and starts the wheel at once.
            if (turnTableState != null && "iap".equals(turnTableState.type) && "on".equals(turnTableState.state)) {
                turntableType = "iap";
                spinType = "iap";
                tvGoHead.setText(Html.fromHtml(getResources().getString(R.string.lottery_iap_head)));
                String recoverText1 = getString(R.string.lottery_iap_reward).replace("c1", "" + appSettings.turntable_task.iap.minReward);
                tvGoBottom.setText(recoverText1);
                // The iap list fills the board, so the cells show iap reward amounts rather than
                // coin ones.
                items = appSettings.turntable_task.iap.turntable;

                setIapTurntableMode();
            } else if (turnTableState != null && "coin".equals(turnTableState.type) && "on".equals(turnTableState.state)) {
                turntableType = "coin";
                // An on coin state spins with spinType ad, so spin neither checks nor deducts
                // coins for it.
                spinType = "ad";
                tvGoHead.setText(getResources().getString(R.string.lottery_coin_head));
                String recoverText1 = appSettings.turntable_task.coin.effect + " Coins";
                tvGoBottom.setText(recoverText1);
                items = appSettings.turntable_task.coin.turntable;
                setAdTurntableMode();

            } else {
                turntableType = "coin";
                spinType = "coin";
                tvGoHead.setText(getResources().getString(R.string.lottery_coin_head));
                String recoverText1 = appSettings.turntable_task.coin.effect + " " + getResources().getString(R.string.coins);
                tvGoBottom.setText(recoverText1);
                items = appSettings.turntable_task.coin.turntable;
            }

            //initPrizes
            prizes.clear();
            prizes.add(new PrizeEntity(0, String.valueOf(items.get(0).count)));
            prizes.add(new PrizeEntity(1, String.valueOf(items.get(1).count)));
            prizes.add(new PrizeEntity(2, String.valueOf(items.get(2).count)));
            prizes.add(new PrizeEntity(3, String.valueOf(items.get(7).count)));
            prizes.add(new PrizeEntity(4, "0"));
            prizes.add(new PrizeEntity(5, String.valueOf(items.get(3).count)));
            prizes.add(new PrizeEntity(6, String.valueOf(items.get(6).count)));
            prizes.add(new PrizeEntity(7, String.valueOf(items.get(5).count)));
            prizes.add(new PrizeEntity(8, String.valueOf(items.get(4).count)));
            lotteryView.setPrizes(prizes);
            // The label under the board always shows the coin spin cost, whichever list filled the
            // cells.
            lotteryViewBg.bindPrizes(prizes, appSettings.turntable_task.coin.effect + " " + getResources().getString(R.string.coins));

            if (isFirstLoad) {
                lotteryView.refreshPrizes();
            }
            isFirstLoad = false;
            // A spin started above keeps the buttons off until the wheel stops.
            if ("coin".equals(spinType)) {
                btnGoTurntable.setClickable(true);
                btnFreeTurnTable.setClickable(true);
                btnBuyTurntable.setClickable(true);
            }
        }
    }

    /**
     * Applies each non-null settings emission: balance, with animation and a GET_COIN_SUCCESS
     * event when it rises after the first load, spin cost, iap texts, offer price and ids. It then
     * observes turntable state. Unlike refreshSettingsUi, it leaves the board cells alone.
     */
    private void onAppSettingsChanged(AppSettings appSettings) {
        if (appSettings == null) {
            return;
        }

        if (appSettings.isFreeAdButtonInvisiable) {
            btnFreeTurnTable.setVisibility(View.GONE);
        } else {
            btnFreeTurnTable.setVisibility(View.VISIBLE);
        }

        spinCost = appSettings.turntable_task.coin.effect;
        int currentCoins = 0;
        if (!TextUtils.isEmpty(tvCoinCount.getText().toString())) {
            try {
                currentCoins = Integer.valueOf(tvCoinCount.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        int userCoins = appSettings.user.coins;

        if (userCoins > currentCoins && !isFirstLoad) {
            // The event is sent only when a source was recorded. For example, after a spin sets
            // lottery_turntable and the balance goes from 30 to 80, coin_count is 50 and the
            // source is then cleared.
            if (coinSource != null && !TextUtils.isEmpty(coinSource)) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("page_url_parameter", "title=get_coin");
                    params.put("page_url", "lottery");
                    params.put("get_way", coinSource);
                    params.put("coin_count", userCoins - currentCoins);
                    params.put("country_zip_code", CountryCodeUtils.getCountryZipCode(AppContext.instance.getContext().getResources()));
                    params.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                    params.put("result", "GET_COIN_SUCCESS");
                    AnalyticsTracker.Companion.getInstance().track(EventName.GET_COIN_SUCCESS, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                coinSource = "";
            }
            coinAnimationView.loop(false);
            coinAnimationView.playAnimation();
            coinAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tvCoinCount.setText("" + userCoins);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            tvAddedCoin.setText("+" + (userCoins - currentCoins));
            AnimUtil.showAddedCoin(this, tvAddedCoin);
        } else {
            tvCoinCount.setText("" + userCoins);
        }
        int coins = appSettings.turntable_task.iap.minReward;
        String recoverText = getString(R.string.lottery_iap_reward).replace("c1", "" + coins);
        tvIapMessage.setText(recoverText);
        // The stored price defaults to null here, so with nothing stored the originalPrice
        // fallback and then price are tried.
        String offerPrice = SpUtils.getString(AppContext.instance.getContext(), "SP_LOTTERY_OFFERS_PRICE", null);
        if (TextUtils.isEmpty(offerPrice) && !TextUtils.isEmpty(AppConfigHolder.Companion.getInstance().getLotteryOffer().originalPrice)) {
            offerPrice = AppConfigHolder.Companion.getInstance().getLotteryOffer().originalPrice;
        }
        if (TextUtils.isEmpty(offerPrice) && !TextUtils.isEmpty(AppConfigHolder.Companion.getInstance().getLotteryOffer().price)) {
            offerPrice = AppConfigHolder.Companion.getInstance().getLotteryOffer().price;
        }
        btnConfirm.setText(getString(R.string.pay_now) + " " + offerPrice);
        tvBuyOffer.setText(offerPrice);
        this.timesTv.setText("1 " + this.getString(R.string.lottery_times));

        offerId = appSettings.turntable_task.iap.offerId;
        offerIdForGP = appSettings.turntable_task.iap.offerIdForGP;
        purchasePrice = appSettings.turntable_task.iap.price;
        iapCoins.setText("+" + appSettings.turntable_task.iap.minReward);

        // The lambda captures this emission's settings. Each emission adds one more observer, and
        // only firstStateLoad limits onTurnTableState's work to one run.
        storeViewModel.getTurnTableState().observe(this, turnTableState -> onTurnTableState(appSettings, turnTableState));
    }

    /**
     * Posts the current settings value with a coinChanged event before closing, so listeners can
     * update their balance. The value is null if no settings have arrived yet.
     */
    @OnClick(R.id.head_back)
    public void back() {
        EventBus.getDefault().post(new ChangeCoinEvent("coinChanged", appSettingViewModel.getAppSettings().getValue(), false));
        finish();
    }

    private void showNotEnoughCoinsAlert() {
        // The alert is shown only while this window has focus.
        if (hasWindowFocus()) {
            DialogUtils.showAlert(this, getResources().getString(R.string.not_enough_coins), "ok");
        }
    }

    /**
     * Called from the wheel's centre button. A spin that is not an ad spin first checks the
     * balance, and coin spins deduct spinCost locally. endTurnTable then asks the server, and the
     * reply's index picks the stopping cell.
     */
    private void spin() {
        int currentCoins = 0;
        try {
            // An empty or non-numeric balance counts as 0, so with spinCost above 0 a coin spin
            // stops at the not-enough alert.
            currentCoins = Integer.valueOf(tvCoinCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!"ad".equals(spinType)) {
            // For example, a balance of 8 against a spinCost of 10 in coin mode unlocks the
            // buttons, shows the alert and never reaches the server; iap spins skip this check.
            if (currentCoins < spinCost && "coin".equals(turntableType)) {
                TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        btnGoTurntable.setClickable(true);
                        btnFreeTurnTable.setClickable(true);
                        btnBuyTurntable.setClickable(true);
                    }
                });
                TaskExecutor.INSTANCE.runOnMain(() -> showNotEnoughCoinsAlert());
                return;
            }
            //刷新金币数量
            if ("coin".equals(turntableType)) {
                int count = 0;
                if (!TextUtils.isEmpty(tvCoinCount.getText().toString())) {
                    try {
                        count = Integer.valueOf(tvCoinCount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The deduction happens before the server answers: 120 minus 10 shows 110. The
                // refresh after the wheel stops, or on failure, replaces it with the server's
                // value.
                int newCount = count - spinCost;
                tvCoinCount.setText("" + newCount);
            }

        }


        // spinType, passed as the request's last argument, tells the server which kind of spin
        // this is.
        RepositoryNewNew.getInstacne().endTurnTable(new Observer<BaseBean<TurnTableResult>>() {
            @Override
            public void OnSuccess(BaseBean<TurnTableResult> turnTableResultBaseBean) {
                // A reply without data is ignored: no stop cell is set and nothing is unlocked
                // here.
                if (turnTableResultBaseBean != null && turnTableResultBaseBean.getData() != null) {
                    //抽奖成功
                    coinSource = "lottery_turntable";
                    prizes.clear();
                    AppConfigHolder appHolder = AppConfigHolder.Companion.getInstance();
                    // The board is rebuilt from the list of the turntable type the server drew
                    // from. The same clockwise placement applies, and at least eight entries are
                    // needed.
                    List<Turntable> items = "iap".equals(turntableType) ? appHolder.getAppSettings().turntable_task.iap.turntable : appHolder.getAppSettings().turntable_task.coin.turntable;
                    prizes.add(new PrizeEntity(0, String.valueOf(items.get(0).count)));
                    prizes.add(new PrizeEntity(1, String.valueOf(items.get(1).count)));
                    prizes.add(new PrizeEntity(2, String.valueOf(items.get(2).count)));
                    prizes.add(new PrizeEntity(3, String.valueOf(items.get(7).count)));
                    prizes.add(new PrizeEntity(4, "0"));
                    prizes.add(new PrizeEntity(5, String.valueOf(items.get(3).count)));
                    prizes.add(new PrizeEntity(6, String.valueOf(items.get(6).count)));
                    prizes.add(new PrizeEntity(7, String.valueOf(items.get(5).count)));
                    prizes.add(new PrizeEntity(8, String.valueOf(items.get(4).count)));
                    lotteryView.setPrizes(prizes);
                    lotteryViewBg.bindPrizes(prizes, appHolder.getAppSettings().turntable_task.coin.effect + " " + getResources().getString(R.string.coins));

                    lotteryView.refreshPrizes();
                    // The server's index selects an entry in lotteryView.prizePositions, so it
                    // must lie within that list's range. The index is also passed to
                    // setListPosition before the wheel's stopping lap.
                    int index = turnTableResultBaseBean.getData().index;
                    lotteryView.setListPosition(index);
                    lotteryView.setLottery(lotteryView.prizePositions.get(index));
                    lotteryView.setStartFlags(true);
                    lotteryView.setVisibility(View.VISIBLE);
                    lotteryView.startRotate();
                    // The wheel is already rotating when this is stored; the winning listener
                    // reads it only once the wheel stops.
                    prizeDescription = turnTableResultBaseBean.getData().description;
                }

            }

            @Override
            public void OnFail(String error) {

                // On failure the wheel's start flag is cleared and the go and buy buttons are
                // re-enabled, so the user can try again. Settings are refreshed so the server
                // balance replaces the optimistic deduction.
                lotteryView.setStartFlags(false);

                btnGoTurntable.setClickable(true);
                btnBuyTurntable.setClickable(true);
                appSettingViewModel.refreshAppSetting();
                TaskExecutor.INSTANCE.runOnMain(() -> showError(error));
            }

            @Override
            public void OnCompleted() {

            }

            @Override
            public void OnDisposable(Disposable disposable) {

            }

            private void showError(String error) {
                if (LotteryActivity.this != null && LotteryActivity.this.hasWindowFocus()) {
                    DialogUtils.showAlert(LotteryActivity.this, error, "OK");
                }
            }
        }, spinType);

    }

    /**
     * Closes the pay popup after a tap on its root view and reports the click.
     */
    @SensorsDataInstrumented
    private void dismissPopup(View v) {
        popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hides the offer panel, closes the popup and opens this app's store page in a store app if
     * either store package is installed, otherwise in the browser. Launch errors are printed and
     * ignored.
     */
    @SensorsDataInstrumented
    private void openGooglePlay(FrameLayout llGooglePopup, View v) {
        llGooglePopup.setVisibility(View.GONE);
        popupWindow.dismiss();
        try {
            if (isAppInstalled("com.google.market", getPackageManager()) || isAppInstalled("com.android.vending", getPackageManager())) {
                Uri uri = Uri.parse("market://details?id=" + MyApplication.appPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // When both store packages are installed, com.google.market is used.
                if (isAppInstalled("com.google.market", getPackageManager())) {
                    intent.setPackage("com.google.market");
                } else {
                    intent.setPackage("com.android.vending");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * PayPal path: the checkout URL opens in PayPalWebActivity when the PayPal app is missing,
     * otherwise through UrlOpener, and awaitingPayment makes onResume refresh the balance. Play
     * path: billing starts with productIdForGP. With neither box checked, it only dismisses the
     * popup.
     */
    @SensorsDataInstrumented
    private void startPurchase(SmoothCheckBox paypalCheck, String productId, SmoothCheckBox googleCheck, String productIdForGP, View v) {
        popupWindow.dismiss();
        if (paypalCheck.isChecked()) {
            String url = NetUrlNew.generateUrlNew("https://api.spinapp.example/v1/paypal/turntable?offerId=" + productId, "get", this);

            if (!isAppInstalled("com.paypal.android.p2pmobile", getPackageManager())) {
                Intent intent = new Intent(this, PayPalWebActivity.class);
                intent.putExtra("url", url);
                // Request code 1009 pairs with the PayPalBuyFail check in onActivityResult.
                startActivityForResult(intent, 1009);
                awaitingPayment = true;
                progressBarLayout.setVisibility(View.GONE);
            } else {
                progressBarLayout.setVisibility(View.GONE);
                awaitingPayment = true;
                UrlOpener.openUrl(this, url);
            }
        } else if (googleCheck.isChecked()) {
            // paymentRequest must be set before billing starts, because LotteryPurchaseTask sends
            // it for verification. awaitingPayment stays false since the result comes back through
            // onActivityResult and onPurchased, not onResume.
            paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(this, "PAY_ENV"), productId);
            awaitingPayment = false;
            startGooglePay(productIdForGP, "OFFER_TYPE_LOTTERY", purchasePrice);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hands the purchase data and this activity to a LotteryPurchaseTask run on the main thread;
     * GooglePayObserver reads that task's fields.
     */
    @Override
    protected void onPurchased(int requestCode, Intent data, String am, String tag, String dataString) {
        super.onPurchased(requestCode, data, am, tag, dataString);
        TaskExecutor.INSTANCE.runOnMain(new LotteryPurchaseTask(this, data, tag, am, dataString));
    }

    @OnClick(R.id.btn_buy_turntable)
    public void buyTurntable() {
        // Uses the offer ids from the latest settings, which are null before any settings have
        // loaded.
        showPayPopup(offerId, offerIdForGP);
    }

    /**
     * Sets ad mode and locks only the free button. Nothing here starts a spin, so the ad value
     * matters only to a later spin call.
     */
    @OnClick(R.id.btn_free_turntable)
    public void freeTurntable() {
        spinType = "ad";
        // Four-second wait, ticking every second with nothing done per tick. When it ends, the
        // not-ready toast shows unless adReady is true.
        freeSpinTimer = new CountDownTimer(4000,1000){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(!adReady){
                    ToastUtils.show(getString(R.string.ad_not_ready));
                }
            }
        }.start();
        btnFreeTurnTable.setClickable(false);
    }

    /**
     * EventBus subscriber for plain string events. StripeBuyFail or PayPalBuyFail shows the
     * failure popup with the same three-per-day cap as showSubPopIfNeeded.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void events(String type) {
        if ("StripeBuyFail".equals(type) || "PayPalBuyFail".equals(type)) {
            // stored as <timestamp>_<count>; shown at most three times a day
            String payFailShow = SpUtils.getString(this, "SP_PAY_FAIL", "");
            if (TextUtils.isEmpty(payFailShow)) {
                payFailShow = System.currentTimeMillis() + "_0";
            }
            String[] point = payFailShow.split("_");
            try {
                boolean isSameDay = DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(Long.valueOf(point[0])));
                if (!isSameDay) {
                    SpUtils.putString(this, "SP_PAY_FAIL", System.currentTimeMillis() + "_1");
                    showPaymentFailPopup();
                } else if (Integer.valueOf(point[1]) < 3) {
                    SpUtils.putString(this, "SP_PAY_FAIL", System.currentTimeMillis() + "_" + (Integer.valueOf(point[1]) + 1));
                    showPaymentFailPopup();
                }
            } catch (Exception e) {
                // Unlike showSubPopIfNeeded, a malformed stored value still shows the popup, and
                // it keeps doing so on each failure because the value is never rewritten on this
                // path.
                e.printStackTrace();
                showPaymentFailPopup();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1011 result from PayPalWebActivity becomes a PayPalBuyFail event, so events applies
        // the daily cap.
        if (requestCode == 1009 && resultCode == 1011) {
            EventBus.getDefault().post("PayPalBuyFail");
        }
        if (requestCode == 1014 && resultCode == 0) {
            // Any pay popup still open is closed before the subscription check.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // A paid result goes to the server through onPurchased. This runs whether or not the
            // purchase was verified, once per 1014 result.
            showSubPopIfNeeded();
        }
    }

    @Override
    public void onBackPressed() {
        // Same coinChanged event as back, so the hardware back key and the header button leave the
        // same way.
        EventBus.getDefault().post(new ChangeCoinEvent("coinChanged", appSettingViewModel.getAppSettings().getValue(), false));
        super.onBackPressed();
        finish();
    }

    /**
     * The steps must stay in this order. Views are bound before refreshSettingsUi touches them,
     * and view models exist before initView observes them. refreshSettingsUi runs before initView
     * so that initView's locking of go and free takes effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        ButterKnife.bind(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViewModels();
        refreshSettingsUi();
        initView();
        try {
            NativeAdManager.Companion.get().loadAd();
            initNativeAd();
        }catch (Exception ex){
            // Ad failures are sent to the crash reporter only when they carry a message; the
            // screen works without an ad.
            if(ex.getMessage()!=null&&!TextUtils.isEmpty(ex.getMessage())){
                CrashReport.postCatchedException(new Throwable(ex));
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The ad is released and the subscriber unregistered before super, so no string events
        // reach a destroyed activity.
        NativeAdManager.Companion.get().destroyAd();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a PayPal trip sets this, so an ordinary resume makes no settings request.
        if (awaitingPayment) {
            awaitingPayment = false;
            appSettingViewModel.refreshAppSetting();
        }

        // One second after resume, the button background plays, and after each run it plays again
        // following a 2.5 second pause.
        TaskExecutor.INSTANCE.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                butBg.playAnimation();
                // Old listeners are removed before adding, so repeated resumes keep one restart
                // listener instead of stacking them.
                butBg.removeAllAnimatorListeners();
                butBg.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TaskExecutor.INSTANCE.runOnMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                butBg.playAnimation();
                            }
                        }, 2500L);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }, 1000L);

    }
}
