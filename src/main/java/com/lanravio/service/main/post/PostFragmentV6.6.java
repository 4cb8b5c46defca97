package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.util.DimensionUtil;
import com.lanravio.common.util.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.base.ui.BaseFragment;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.post.repository.OrderRepository;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.util.AccountUtils;
import com.lanravio.service.util.DialogUtils;
import com.lanravio.service.util.DisplayUtils;
import com.lanravio.service.util.NativeAdHolder;
import com.lanravio.service.util.StatsReporter;
import com.lanravio.service.util.TaskExecutor;
import com.lanravio.service.util.UrlOpener;
import com.lanravio.service.util.stats.EventName;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import g.a.s.b;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offers purchases and free views. It shows the offer popup and the free-views dialog with an ad
 * or a banner, finishes payment results, and reacts to coupon choices.
 */
public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.fv)
    ConstraintLayout clTitle;
    private AppSettingViewModel settingViewModel;
    private Dialog buyViewsDialog;
    private OrderRepository buyPresenter;
    MediaAdapter adapter;
    TikTokSessionNew tikTokSession;
    private PaymentRequest paymentRequest;
    private PopupWindow popupWindow;
    /**
     * These counts decide which quantity a percentage coupon and the default offer label refer to.
     * They are checked in the order follow, like, view, coin.
     */
    private int followCount, likeCount, viewCount, coinCount;
    private PopupWindow buyPopup;
    private List<String> paymentTypes;
    private Integer couponId;
    private String category;
    private int payRetryCount = 0;
    public boolean isLoading;

    /**
     * The dialog is created once and reused. Its window attributes, content view and ad or banner
     * are rebuilt on every call.
     */
    private void showFreeViewsDialog(FeedTask.Media media) {
        if (buyViewsDialog == null)
            buyViewsDialog = new Dialog(getContext());
        Window dialogWindow = buyViewsDialog.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        View buyView = LayoutInflater.from(getContext()).inflate(R.layout.az, null);
        TextView content = buyView.findViewById(com.yalantis.ucrop.R.id.content);
        // The numbers 0, 15 and 5 are fixed here, not read from data. Only the 15 segment is
        // coloured.
        content.setText(Html.fromHtml(getString(R.string.ng) + " 0 " + getString(R.string.nh) + " <font color='#155DFF'>" + "15 " + getString(R.string.nk) + " " + "</font> " + getString(R.string.nm) + " 5 " + getString(R.string.no)));
        buyView.findViewById(R.id.g5).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                buyViewsDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        buyView.findViewById(R.id.za).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                buyViewsDialog.dismiss();
                // The user id is sent only when AccountUtils reports no login, so tikTokSession
                // must then hold user info. Otherwise an empty string is sent.
                buyPresenter.requestFreeViews(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnDisposable(b d) {

                    }

                    @Override
                    public void OnSuccess(BaseBean<String> response) {
                        // On success, settings are refreshed off the main thread, then the three
                        // events are posted in this order.
                        isLoading = true;
                        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                settingViewModel.refreshAppSetting();
                            }
                        });
                        EventBus.getDefault().post("freeViewsSuccess");
                        EventBus.getDefault().post("buyViews");
                        EventBus.getDefault().post(new BuySuccessEvent(category, media));
                    }

                    @Override
                    public void OnCompleted() {

                    }

                    @Override
                    public void OnFail(String error) {
                        DialogUtils.showMessage(getContext(), error, "OK");
                        EventBus.getDefault().post("buyCoinFail");
                        EventBus.getDefault().post("buyViews");
                    }
                }, "tiktok_app", category, media, AccountUtils.INSTANCE.isLogin() ? "" : tikTokSession.getUserInfo().getUser().getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SimpleDraweeView itemImg = buyView.findViewById(R.id.abc);
        NativeAdLayout nativeAdLayout = buyView.findViewById(R.id.w7);
        // A custom banner, when configured, replaces the native ad. Exactly one of the two views
        // is visible.
        if (AppConfigHolder.Companion.getInstance().getBanner() != null && AppConfigHolder.Companion.getInstance().getBanner().getCustomBanner()) {
            itemImg.setVisibility(View.VISIBLE);
            nativeAdLayout.setVisibility(View.GONE);
            // The image's width is known only after layout, so it is sized here: the view's width
            // minus 30dp, with a height of one third. For example, a 360px view at density 2 gives
            // 300x100. The listener is never removed, so it runs on every layout pass.
            buyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemImg.getLayoutParams();
                    layoutParams.width = buyView.getWidth() - DisplayUtils.dpToPx(30.0F);
                    layoutParams.height = layoutParams.width / 3;
                    layoutParams.gravity = Gravity.CENTER;
                    itemImg.setLayoutParams(layoutParams);
                }
            });
            itemImg.setImageURI(AppConfigHolder.Companion.getInstance().getBanner().getCoverUrl());
            itemImg.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String clickUrl = AppConfigHolder.Companion.getInstance().getBanner().getClickUrl();
                    UrlOpener.openUrl(getContext(), clickUrl);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            itemImg.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.VISIBLE);
            NativeAd nativeAd = NativeAdHolder.Companion.getInstance().getNativeAd();
            if (nativeAd == null) {
                nativeAd = NativeAdHolder.Companion.getInstance().getNativeAd();
            }
            if (nativeAd != null) {
                // The ad comes from a shared holder and may still be bound to views from an
                // earlier dialog, so it is detached before being registered again.
                nativeAd.unregisterView();
                nativeAdLayout.setVisibility(View.VISIBLE);
                // Inflate the ad card and add the AdOptionsView
                CardView adView = (CardView) LayoutInflater.from(getContext())
                        .inflate(R.layout.br, nativeAdLayout, false);
                nativeAdLayout.addView(adView);
                LinearLayout adChoicesContainer = adView.findViewById(R.id.bn);
                adChoicesContainer.removeAllViews();
                AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
                adChoicesContainer.addView(adOptionsView, 0);
                MediaView nativeAdIcon = adView.findViewById(R.id.w9);
                TextView nativeAdTitle = adView.findViewById(R.id.wg);
                MediaView nativeAdMedia = adView.findViewById(R.id.wb);
                TextView nativeAdSocialContext = adView.findViewById(R.id.wd);
                TextView nativeAdBody = adView.findViewById(R.id.w5);
                TextView sponsoredLabel = adView.findViewById(R.id.we);
                Button nativeAdCallToAction = adView.findViewById(R.id.w6);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.GONE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                int width = DimensionUtil.getScreenWidth(getContext()) - DimensionUtil.dpToPx(40.0F);
                // Keeps the media view's current width and sets its height to the available width
                // divided by 1.91. For example, a 1080px screen at density 3 gives 960 / 1.91,
                // about 502px.
                nativeAdMedia.setLayoutParams(new RelativeLayout.LayoutParams(nativeAdMedia.getLayoutParams().width, (int) (width / 1.91f)));
                List<View> clickableViews = new ArrayList<>();
                // The configured click mode decides which ad views are clickable
                switch (getAdClickMode()) {
                    case "b":
                        clickableViews.add(nativeAdCallToAction);
                        break;
                    case "bt":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        break;
                    case "all":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(sponsoredLabel);
                        clickableViews.add(nativeAdSocialContext);
                        break;
                    case "bti":
                        clickableViews.add(nativeAdCallToAction);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdIcon);
                        break;
                    default:
                        break;
                }
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        }
        buyViewsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Back and outside touches do not close the dialog, so only its two buttons do.
        buyViewsDialog.setCancelable(false);
        buyViewsDialog.setContentView(buyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (buyViewsDialog != null) {
            buyViewsDialog.show();
        }
    }

    /**
     * A logged-in account goes to InsLoginActivity, otherwise to LaunchLoginActivity. Both
     * API-level branches start the same activity.
     */
    private void startLogin() {
        if (AccountUtils.INSTANCE.isLogin()) {
            startActivity(new Intent(getActivity(), InsLoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), LaunchLoginActivity.class);
            if (Build.VERSION.SDK_INT >= 21) {
                startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
            }
        }
    }

    /**
     * The parent's handling runs first. The rest runs on the main thread because it touches the
     * payment popup.
     */
    @Override
    protected void handlePaymentResult(int requestCode, Intent data, String purchaseId, String orderId, String isSubs) {
        super.handlePaymentResult(requestCode, data, purchaseId, orderId, isSubs);
        TaskExecutor.INSTANCE.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                // The popup is already dismissed here, so a result missing either extra closes it
                // silently without reporting.
                if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature"))
                    return;
                if (paymentRequest != null) {
                    paymentRequest.setData(data.getStringExtra("originalJson"));
                    paymentRequest.setSignature(data.getStringExtra("signature"));
                    // Each new purchase callback starts its retries from zero before reporting.
                    payRetryCount = 0;
                    StatsReporter.INSTANCE.report(EventName.CALLBACK_START, isSubs, false, 0, null);
                    reportGooglePayCallback(isSubs, orderId, purchaseId);
                }
            }
        });
    }

    /**
     * "iap" offers show a price and call onViewOfferClick. Every other type is treated as a coin
     * offer and calls onCoinBuyClick. Templates use c1, c2 and c3 as placeholders.
     */
    public void showOfferPopup(ViewOffer item, FeedTask.Media media, boolean isVideo) {
        View buyView = LayoutInflater.from(getContext()).inflate(R.layout.he, null);
        buyView.findViewById(R.id.lv).setVisibility(View.VISIBLE);
        buyView.findViewById(R.id.nc).setVisibility(View.GONE);
        buyView.findViewById(R.id.a4x).setVisibility(View.GONE);
        ConstraintLayout clCoin = buyView.findViewById(R.id.re);
        ConstraintLayout clCoini = buyView.findViewById(R.id.rg);
        TextView tvThank = buyView.findViewById(R.id.rd);
        TextView tvYou = buyView.findViewById(R.id.rf);
        TextView tvTips = buyView.findViewById(R.id.lk);
        tvTips.setText("+" + String.valueOf(item.follow));
        TextView tvPrice = buyView.findViewById(R.id.yn);
        LinearLayout iapView = buyView.findViewById(R.id.f7);
        SmoothCheckBox smoothCheckBox = buyView.findViewById(R.id.mo);
        smoothCheckBox.setChecked(true, true);
        // Clicking always re-checks the box, so it can never be unchecked.
        smoothCheckBox.setOnClickListener(v -> {
            smoothCheckBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        buyView.findViewById(com.luck.picture.lib.R.id.back).setOnClickListener(view1 -> onCloseWindowClick(view1));
        if ("iap".equals(item.type)) {
            iapView.setVisibility(View.VISIBLE);
            clCoin.setVisibility(View.VISIBLE);
            clCoini.setVisibility(View.GONE);
            tvThank.setVisibility(View.VISIBLE);
            tvThank.setText(getString(R.string.jp).replace("c1", String.valueOf(item.iap)).replace("c2", String.valueOf(item.follow)));
            tvYou.setVisibility(View.GONE);
            // A non-empty original price replaces item.iap both in the price line and in c1.
            if (!TextUtils.isEmpty(item.originalPrice)) {
                tvPrice.setText(getString(R.string.jx) + " " + item.originalPrice);
                tvThank.setText(getString(R.string.jp).replace("c1", String.valueOf(item.originalPrice)).replace("c2", String.valueOf(item.follow)));
            } else {
                tvPrice.setText(getString(R.string.jx) + " " + item.iap);
                String thankString = getString(R.string.jp);
                // Without an original price the template's first sentence is dropped. Only the
                // text after the first ASCII or full-width period is kept, with c2 filled in. If
                // the template has neither period, or nothing follows it, the text set above
                // stays.
                if (thankString.contains(".")) {
                    String[] thanks = thankString.split("\\.");
                    if (thanks != null && thanks.length > 1) {
                        tvThank.setText(thanks[1].replace("c2", String.valueOf(item.follow)));
                    }
                } else if (thankString.contains("。")) {
                    String[] thanks = thankString.split("\\。");
                    if (thanks != null && thanks.length > 1) {
                        tvThank.setText(thanks[1].replace("c2", String.valueOf(item.follow)));
                    }
                }
            }
            buyView.findViewById(R.id.qd).setVisibility(View.GONE);
            buyView.findViewById(R.id.ym).setOnClickListener(view1 -> onViewOfferClick(item, media, isVideo, view1));
        } else {
            iapView.setVisibility(View.GONE);
            clCoin.setVisibility(View.VISIBLE);
            clCoini.setVisibility(View.GONE);
            tvThank.setVisibility(View.VISIBLE);
            // Coin offers fill c2 with ten times the follow count. For example, follow 50 gives
            // 500.
            tvThank.setText(getString(R.string.jo).replace("c1", String.valueOf(item.coins)).replace("c2", String.valueOf(item.follow * 10)).replace("c3", String.valueOf(item.follow)));
            tvYou.setVisibility(View.GONE);
            tvPrice.setText(getString(R.string.jx) + " " + item.coins);
            buyView.findViewById(R.id.qd).setVisibility(View.VISIBLE);
            buyView.findViewById(R.id.ym).setOnClickListener(view1 -> onCoinBuyClick(media, item, view1));
        }

        // The popup spans the screen width, and its height comes from the saved "SP_CONTENT_H",
        // which is 0 if never stored. The last argument makes it focusable.
        buyPopup = new PopupWindow(buyView,
                DimensionUtil.getScreenSize(getContext())[0],
                (Integer) SpUtils.get(getContext(), "SP_CONTENT_H", 0), true);
        buyPopup.setOutsideTouchable(true);
        buyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        buyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A background drawable is set so that touches outside dismiss the popup on platform
        // versions that require one.
        buyPopup.setBackgroundDrawable(new BitmapDrawable());
        // buyPopup was created just above, so this check always passes.
        if (!buyPopup.isShowing()) {
            buyPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Delivered on the main thread. This does nothing unless the event is "chooseCoupon", it
     * carries a coupon, and the payment popup is currently showing. The coupon id is then stored
     * both on any pending request and in couponId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooseCouponEvent(ChooseCouponEvent event) {
        if (event == null) return;
        if ("chooseCoupon".equals(event.getEvent())) {
            CouponInfo couponInfo = event.getCouponInfo();
            if (couponInfo == null) return;
            if (popupWindow != null && popupWindow.isShowing()) {
                if (paymentRequest != null) {
                    paymentRequest.setCouponId(couponInfo.getId());
                }
                couponId = couponInfo.getId();
                View payView = popupWindow.getContentView();
                if (payView != null) {
                    ImageView ivType = payView.findViewById(R.id.hg);
                    TextView tvType = payView.findViewById(R.id.hi);
                    TextView tvNum = payView.findViewById(R.id.hl);
                    if (ivType != null && tvType != null && tvNum != null) {
                        tvNum.setTextColor(getResources().getColor(R.color.bs));
                        tvNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        if ("pcs".equals(couponInfo.getType())) {
                            tvNum.setText("+" + couponInfo.getValue());
                        } else if ("pct".equals(couponInfo.getType())) {
                            // A percentage coupon applies to the first positive count, in the
                            // order follow, like, view, coin, and the result is truncated. For
                            // example, 200 follows at 10 gives +20, and 15 at 10 gives +1. If
                            // every count is zero the number is not changed.
                            double pct = couponInfo.getValue() / 100.0;
                            if (followCount > 0) {
                                tvNum.setText("+" + (int) (followCount * pct));
                            } else if (likeCount > 0) {
                                tvNum.setText("+" + (int) (likeCount * pct));
                            } else if (viewCount > 0) {
                                tvNum.setText("+" + (int) (viewCount * pct));
                            } else if (coinCount > 0) {
                                tvNum.setText("+" + (int) (coinCount * pct));
                            }
                        }
                        // The offer type must not be null, because a switch on a null String
                        // throws NullPointerException.
                        switch (couponInfo.getOfferType()) {
                            case "like":
                                ivType.setImageResource(R.drawable.f5);
                                tvType.setText("Like");
                                break;
                            case "view":
                                ivType.setImageResource(R.drawable.f6);
                                tvType.setText("View");
                                break;
                            case "coin":
                                ivType.setImageResource(R.drawable.f2);
                                tvType.setText("Coin");
                                break;
                            case "follow":
                                ivType.setImageResource(R.drawable.f3);
                                tvType.setText("Follow");
                                break;
                            // Unknown offer types get a generic icon and take their label from the
                            // first positive count. If every count is zero, the label is left
                            // unchanged.
                            default:
                                ivType.setImageResource(R.drawable.f4);
                                if (followCount > 0) {
                                    tvType.setText("Follow");
                                } else if (likeCount > 0) {
                                    tvType.setText("Like");
                                } else if (viewCount > 0) {
                                    tvType.setText("View");
                                } else if (coinCount > 0) {
                                    tvType.setText("Coin");
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
