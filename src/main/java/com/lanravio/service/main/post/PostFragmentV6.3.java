package com.lanravio.service.main.post;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.util.AppContext;
import com.lanravio.common.util.CountryCodeUtils;
import com.lanravio.common.util.DeviceUtil;
import com.lanravio.common.util.SpUtils;
import com.lanravio.common.util.ToastUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.ui.BaseFragment;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.MySkuDetails;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.post.repository.OrderRepository;
import com.lanravio.service.main.store.CouponUseActivity;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.utils.AccountUtils;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.analytics.EventName;
import com.lanravio.service.utils.analytics.TrackKeys;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import g.a.s.b;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    private PopupWindow popupWindow;
    private OrderRepository buyPresenter;
    TikTokSessionNew tikTokSession;

    private List<String> categories;

    private Offer currentOffer;
    private Integer couponId;

    private Offer nextOffer, limitOffer;

    private String offerId;
    private String currentOfferId;

    private String category;
    private String prdType;

    private String buyType;

    private PaymentRequest paymentRequest;

    private int coinCount;
    private int followCount;
    private int likeCount;
    private int viewCount;
    private int commentCount;

    private CountDownTimer pendingTimer;
    private String pendingTag;
    private CountDownTimer minuteCountDown;
    private CountDownTimer clickTimer;
    private String fromPage;

    @BindView(R.id.fv)
    ConstraintLayout clTitle;

    List<FeedTask.Media> mediaList;
    MediaAdapter adapter;

    /**
     * Builds and shows the full-screen purchase popup for one offer. offerList is used only to
     * find an upgrade suggestion; null or empty means no upgrade row. A null offer returns before
     * any field is touched. Otherwise the fields set below stay in place after the popup is
     * dismissed.
     */
    private void showOfferPopup(final Offer offer, final List<Offer> offerList) {
        if (offer == null) {
            return;
        }
        // Reset per-popup state so an upgrade or coupon from an earlier popup cannot leak into
        // this one.
        nextOffer = null;
        couponId = null;

        category = "TikTok_Popular";
        String offerType = offer.getType();
        followCount = offer.getBuyFollow();
        likeCount = offer.getBuyLike();
        viewCount = offer.getBuyView();
        coinCount = offer.getBuyCoin();
        commentCount = offer.getBuyComment();
        // currentOffer is what every later price, description and buy path reads. The upgrade and
        // cancel handlers swap it between offer and nextOffer.
        currentOffer = offer;

        View downUpView = LayoutInflater.from(getContext()).inflate(R.layout.hd, null);
        ImageView back = (ImageView) downUpView.findViewById(com.luck.picture.lib.R.id.back);
        back.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The checkbox starts checked, and clicking re-checks it, so the user can never leave it
        // unchecked.
        SmoothCheckBox scb = (SmoothCheckBox) downUpView.findViewById(R.id.mo);
        scb.setChecked(true, true);
        scb.setOnClickListener(view -> {
            scb.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        final FrameLayout layout1 = (FrameLayout) downUpView.findViewById(R.id.n_);
        final RecyclerView gridView = (RecyclerView) downUpView.findViewById(R.id.a1n);
        final RelativeLayout layout = (RelativeLayout) downUpView.findViewById(R.id.zc);
        final RelativeLayout layout2 = (RelativeLayout) downUpView.findViewById(R.id.u6);
        layout2.setVisibility(View.GONE);

        final LinearLayout priceBack = (LinearLayout) downUpView.findViewById(R.id.ik);
        final TextView tvPriceOff = (TextView) downUpView.findViewById(R.id.xi);

        final TextView tvPriceValue = (TextView) downUpView.findViewById(R.id.a02);
        final ImageView ivCoinOne = downUpView.findViewById(R.id.gd);
        final TextView tvPriceOldValue = (TextView) downUpView.findViewById(R.id.xm);
        final TextView tvDesOne = (TextView) downUpView.findViewById(R.id.rd);
        final TextView tvDesTwo = (TextView) downUpView.findViewById(R.id.rf);
        final TextView tvDesThree = (TextView) downUpView.findViewById(R.id.ri);
        tvDesTwo.setVisibility(View.GONE);
        tvDesThree.setVisibility(View.GONE);
        final LinearLayout buyAndTip = (LinearLayout) downUpView.findViewById(R.id.ym);
        final TextView btnName = (TextView) downUpView.findViewById(R.id.yn);
        final ImageView ivCoinTwo = downUpView.findViewById(R.id.qd);
        final RelativeLayout llFollowOne = (RelativeLayout) downUpView.findViewById(R.id.ac5);
        final TextView tvTotalPosts = (TextView) downUpView.findViewById(R.id.ac8);



        final RelativeLayout layoutNicecash = (RelativeLayout) downUpView.findViewById(R.id.hj);
        final ImageView ivNicecushBuy = (ImageView) downUpView.findViewById(R.id.hg);
        final TextView tvNicecushTitle = (TextView) downUpView.findViewById(R.id.hi);
        final TextView tvNicecushDes = (TextView) downUpView.findViewById(R.id.hl);
        layoutNicecash.setVisibility(View.GONE);

        layoutNicecash.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The coupon screen gets the offer currently selected, which may be the upgraded
                // one, plus any coupon already chosen.
                Intent intent = new Intent(getContext(), CouponUseActivity.class);
                intent.putExtra("offerId", currentOffer.getOfferId());
                if (couponId != null) {
                    intent.putExtra("couponId", couponId);
                }
                startActivity(intent);
                // Tracking runs off the main thread. A failure while building the JSON only logs
                // and drops the event.
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), "COUPON_CHOOSE");
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "CHOOSE");
                            jsonObject.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                            jsonObject.put("page_url", "buy_detail_page");
                            jsonObject.put("offer_id", currentOffer.getOfferId());
                            AnalyticsTracker.Companion.getInstance().trackClick(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        final View upgradeDivider = downUpView.findViewById(R.id.c7);
        final RelativeLayout upgradeLayout = (RelativeLayout) downUpView.findViewById(R.id.c6);
        final TextView tvUpgradeTitle = (TextView) downUpView.findViewById(R.id.ca);
        final TextView tvUpgradeCount = (TextView) downUpView.findViewById(R.id.c4);
        final TextView tvUpgradeUnit = (TextView) downUpView.findViewById(R.id.cb);

        final LinearLayout btnAddUpgrade = (LinearLayout) downUpView.findViewById(R.id.c2);
        final TextView tvAddPrice = (TextView) downUpView.findViewById(R.id.c3);

        final View addedDivider = downUpView.findViewById(R.id.t9);
        final LinearLayout addedLayout = (LinearLayout) downUpView.findViewById(R.id.by);
        final TextView tvAddedTitle = (TextView) downUpView.findViewById(R.id.bw);
        final ImageView ivCancelUpgrade = (ImageView) downUpView.findViewById(R.id.f2);
        final TextView tvAddedCount = (TextView) downUpView.findViewById(R.id.bx);
        final TextView tvAddedPrice = (TextView) downUpView.findViewById(R.id.c0);
        final TextView tvAddedSubscribeTag = (TextView) downUpView.findViewById(R.id.ac9);
        final TextView tvAddedOff = (TextView) downUpView.findViewById(R.id.bz);
        final TextView tvAddedOldPrice = (TextView) downUpView.findViewById(R.id.vr);
        final TextView tvPayPrice = (TextView) downUpView.findViewById(R.id.a7t);
        final RelativeLayout btnBuy = (RelativeLayout) downUpView.findViewById(R.id.eq);

        final TextView tvBuyLabel = (TextView) downUpView.findViewById(R.id.a7s);
        // getContext() is null once the fragment is detached, so the label is only set while
        // attached.
        if (null != getContext() && isAdded()) {
            if (offerType.equals("iap_subscribe")) {
                tvBuyLabel.setText(getContext().getString(R.string.rl));
            } else {
                tvBuyLabel.setText(getContext().getString(R.string.px));
            }
        }

        final ConstraintLayout clAccountInfo = (ConstraintLayout) downUpView.findViewById(R.id.oz);
        final EditText user = (EditText) downUpView.findViewById(R.id.w1);
        // The username field appears only in no-login mode for follow offers that are not
        // coin-only. The buy click checks the same condition before requiring input.
        if (AccountUtils.INSTANCE.isNoLoginMode() && isFollowOfferType(offerType) && !isCoinOnlyOffer(offer)) {
            clAccountInfo.setVisibility(View.VISIBLE);
        } else {
            clAccountInfo.setVisibility(View.GONE);
        }

        final LinearLayout ll_off = (LinearLayout) downUpView.findViewById(R.id.abr);
        final TextView tv_vipOff = (TextView) downUpView.findViewById(R.id.abt);
        final TextView tv_vipOff_total = (TextView) downUpView.findViewById(R.id.abq);
        // A vipDisCount below 100 means a VIP bonus. The label shows the remainder, for example 85
        // gives "+15%off". At 100 or above the row is hidden.
        if (offer.getVipDisCount() < 100) {
            ll_off.setVisibility(View.VISIBLE);

            tv_vipOff.setText("+" + (100 - offer.getVipDisCount()) + "%off");
            if (offerType.contains("limit") || offerType.contains("subscribe")) {
                tv_vipOff_total.setText("All purchases receive an additional " + (100 - offer.getVipDisCount()) + "% off");
            } else {
                tv_vipOff_total.setText(getResources().getString(R.string.re));
            }
        } else {
            ll_off.setVisibility(View.GONE);
        }

        // Look for the next larger offer of the same kind to suggest as an upgrade.
        if (offerList != null && offerList.size() > 0 && ((offerType.contains("iap") && !offerType.contains("package") && !offerType.contains("subscribe") && !offerType.contains("limit") && !offerType.contains("free")) || (offerType.equals("iap_subscribe") && !offer.getOfferId().contains("package")))) {
            // offerList is taken to be ordered so that entry i + 1 is the next bigger package. The
            // match is on quantity of the first positive kind, checked in the order follow, like,
            // view, comment. If the match is the last entry, nextOffer stays null and no upgrade
            // is offered.
            if (followCount > 0) {
                for (int i = 0; i < offerList.size(); i++) {
                    if (offerList.get(i).getBuyFollow() == followCount && i + 1 < offerList.size()) {
                        nextOffer = offerList.get(i + 1);
                        break;
                    }
                }
            } else if (likeCount > 0) {
                for (int i = 0; i < offerList.size(); i++) {
                    if (offerList.get(i).getBuyLike() == likeCount && i + 1 < offerList.size()) {
                        nextOffer = offerList.get(i + 1);
                        break;
                    }
                }
            } else if (viewCount > 0) {
                for (int i = 0; i < offerList.size(); i++) {
                    if (offerList.get(i).getBuyView() == viewCount && i + 1 < offerList.size()) {
                        nextOffer = offerList.get(i + 1);
                        break;
                    }
                }
            } else if (commentCount > 0) {
                for (int i = 0; i < offerList.size(); i++) {
                    if (offerList.get(i).getBuyComment() == commentCount && i + 1 < offerList.size()) {
                        nextOffer = offerList.get(i + 1);
                        break;
                    }
                }
            }
        }

        if (nextOffer != null) {
            // The bonus each package gets comes from its own VIP discount. For example,
            // vipDisCount 80 gives 20, so 500 followers earn 500 * 20 / 100 = 100 extra.
            int discount1 = 100 - offer.getVipDisCount();
            int discount2 = 100 - nextOffer.getVipDisCount();
            if (followCount > 0) {
                // The upgrade count is the total difference including bonuses. With current 500
                // (+100) and next 1000 at 20% (+200), it shows 1000 + 200 - 500 - 100 = 600.
                int pay1 = followCount * discount1 / 100;
                int pay2 = nextOffer.getBuyFollow() * discount2 / 100;
                // Limit and subscribe offers get no bonus, so only the base quantities are
                // compared.
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    pay1 = 0;
                    pay2 = 0;
                }
                tvAddedTitle.setText("Hight-quality Followers");
                tvUpgradeTitle.setText("Get more followers");
                tvUpgradeUnit.setText(" followers");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyFollow() + pay2 - offer.getBuyFollow() - pay1));
                tvAddedCount.setText("+" + (nextOffer.getBuyFollow() + pay2 - offer.getBuyFollow() - pay1));
            } else if (likeCount > 0) {
                int pay1 = likeCount * discount1 / 100;
                int pay2 = nextOffer.getBuyLike() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    pay1 = 0;
                    pay2 = 0;
                }
                tvAddedTitle.setText("Hight-quality Likes");
                tvUpgradeTitle.setText("Get more likes");
                tvUpgradeUnit.setText(" likes");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyLike() + pay2 - offer.getBuyLike() - pay1));
                tvAddedCount.setText("+" + (nextOffer.getBuyLike() + pay2 - offer.getBuyLike() - pay1));
            } else if (viewCount > 0) {
                int pay1 = viewCount * discount1 / 100;
                int pay2 = nextOffer.getBuyView() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    pay1 = 0;
                    pay2 = 0;
                }
                tvAddedTitle.setText("Hight-quality Views");
                tvUpgradeTitle.setText("Get more views");
                tvUpgradeUnit.setText(" views");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyView() + pay2 - offer.getBuyView() - pay1));
                tvAddedCount.setText("+" + (nextOffer.getBuyView() + pay2 - offer.getBuyView() - pay1));
            } else if (commentCount > 0) {
                int pay1 = commentCount * discount1 / 100;
                int pay2 = nextOffer.getBuyComment() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    pay1 = 0;
                    pay2 = 0;
                }
                tvAddedTitle.setText("Hight-quality Comments");
                tvUpgradeTitle.setText("Get more comments");
                tvUpgradeUnit.setText(" comments");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyComment() + pay2 - offer.getBuyComment() - pay1));
                tvAddedCount.setText("+" + (nextOffer.getBuyComment() + pay2 - offer.getBuyComment() - pay1));
            }
            if (nextOffer.getType() != null && nextOffer.getType().equals("iap_subscribe")) {
                tvAddedSubscribeTag.setVisibility(View.GONE);
            } else {
                tvAddedSubscribeTag.setVisibility(View.GONE);
            }
            // nextOffer.getDiscount() below 100 shows the remainder as the badge, for example 75
            // gives "25%off".
            if (nextOffer.getDiscount() < 100) {
                tvAddedOff.setVisibility(View.VISIBLE);
                tvAddedOff.setText((100 - nextOffer.getDiscount()) + "%off");
                if (nextOffer.getOldPrice() != null && !nextOffer.getOldPrice().isEmpty()) {
                    tvAddedOldPrice.setVisibility(View.VISIBLE);
                    tvAddedOldPrice.setText(nextOffer.getOldPrice());
                    // OR-ing the flag keeps the existing paint flags and adds the strike-through.
                    tvAddedOldPrice.setPaintFlags(tvAddedOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvAddedOldPrice.setVisibility(View.GONE);
                }
            } else {
                tvAddedOff.setVisibility(View.GONE);
                tvAddedOldPrice.setVisibility(View.GONE);
            }
            try {
                // price2 is the current offer and price1 the next one. The "$" is stripped so the
                // text parses, for example "$9.99" - "$4.99" gives "5.00". A null or non-numeric
                // iap throws and is caught below, and both price labels keep their layout text.
                BigDecimal price2 = new BigDecimal(offer.getIap().replace("$", ""));
                BigDecimal price1 = new BigDecimal(nextOffer.getIap().replace("$", ""));
                // When store SKU details are loaded, the difference is shown in the store's
                // currency instead of the dollar strings.
                if (AppConfigHolder.Companion.getInstance().getSkuDetails() != null && AppConfigHolder.Companion.getInstance().getSkuDetails().size() > 0) {
                    double price_gp2 = 0.00D, price_gp1 = 0.00D;
                    for (MySkuDetails skuDetails : AppConfigHolder.Companion.getInstance().getSkuDetails()) {
                        if (null != skuDetails && null != skuDetails.getPriceAmountMicros()) {
                            // continue makes a SKU that matched the current offer never also count
                            // as the next offer. If both offers share one SKU, price_gp1 stays 0
                            // and the dollar fallback is used.
                            if (null != offer.getOfferIdForGP() && offer.getOfferIdForGP().equals(skuDetails.getSku())) {
                                // Store prices are in micros, for example 4990000 / 1,000,000 =
                                // 4.99.
                                price_gp2 = skuDetails.getPriceAmountMicros() / 1000000.0D;
                                continue;
                            }
                            if (null != nextOffer.getOfferIdForGP() && nextOffer.getOfferIdForGP().equals(skuDetails.getSku())) {
                                price_gp1 = skuDetails.getPriceAmountMicros() / 1000000.0D;
                            }
                        }
                    }
                    // The store difference is used only if both prices were found and the next one
                    // costs more. Otherwise the dollar difference from the iap strings is shown.
                    if (price_gp2 > 0D && price_gp1 > 0D && price_gp1 > price_gp2) {
                        // Two fixed decimals, for example 9.99 - 4.99 gives "5.00".
                        String price_gp = new DecimalFormat("0.00").format(price_gp1 - price_gp2);
                        tvAddedPrice.setText(AppConfigHolder.Companion.getInstance().getCurrencySymbol() + price_gp);
                        tvAddPrice.setText("Add for " + AppConfigHolder.Companion.getInstance().getCurrencySymbol() + price_gp);
                    } else {
                        tvAddedPrice.setText("$" + price1.subtract(price2).toString());
                        tvAddPrice.setText("Add for $" + price1.subtract(price2).toString());
                    }
                } else {
                    tvAddedPrice.setText("$" + price1.subtract(price2).toString());
                    tvAddPrice.setText("Add for $" + price1.subtract(price2).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Adding the upgrade makes nextOffer the offer that the buy button purchases.
            btnAddUpgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    upgradeLayout.setVisibility(View.GONE);
                    upgradeDivider.setVisibility(View.GONE);
                    addedLayout.setVisibility(View.VISIBLE);
                    addedDivider.setVisibility(View.VISIBLE);
                    currentOffer = nextOffer;
                    if (null != currentOffer) {
                        // The original price is preferred over iap whenever it is non-empty. The
                        // same rule is used for the main price below.
                        if (currentOffer.getOriginalPrice() != null && !currentOffer.getOriginalPrice().isEmpty()) {
                            tvPayPrice.setText(currentOffer.getOriginalPrice());
                        } else {
                            tvPayPrice.setText(currentOffer.getIap());
                        }
                        // The price texts are refreshed with the type of the offer that opened the
                        // popup, not the type of the upgraded one.
                        applyOfferPriceText(tvDesOne, tvDesTwo, tvDesThree, offerType);
                        if (null != getContext() && isAdded()) {
                            if (null != currentOffer.getType()) {
                                if (currentOffer.getType().equals("iap_subscribe")) {
                                    tvBuyLabel.setText(getContext().getString(R.string.rl));
                                } else {
                                    tvBuyLabel.setText(getContext().getString(R.string.px));
                                }
                            }
                        }
                    }
                    TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                                jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), currentOffer.getOfferId());
                                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "GOODS_ADD_BTN_CLICK");
                                jsonObject.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                                jsonObject.put("offerId", currentOffer.getOfferId());
                                jsonObject.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                AnalyticsTracker.Companion.getInstance().trackClick(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Cancelling restores the offer that opened the popup as the one to buy.
            ivCancelUpgrade.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    upgradeLayout.setVisibility(View.VISIBLE);
                    upgradeDivider.setVisibility(View.VISIBLE);
                    addedLayout.setVisibility(View.GONE);
                    addedDivider.setVisibility(View.GONE);
                    currentOffer = offer;
                    if (null != currentOffer) {
                        if (offer.getOriginalPrice() != null && !offer.getOriginalPrice().isEmpty()) {
                            tvPayPrice.setText(currentOffer.getOriginalPrice());
                        } else {
                            tvPayPrice.setText(currentOffer.getIap());
                        }
                        applyOfferPriceText(tvDesOne, tvDesTwo, tvDesThree, offerType);
                        if (null != getContext() && isAdded()) {
                            if (null != currentOffer.getType()) {
                                if (currentOffer.getType().equals("iap_subscribe")) {
                                    tvBuyLabel.setText(getContext().getString(R.string.rl));
                                } else {
                                    tvBuyLabel.setText(getContext().getString(R.string.px));
                                }
                            }
                        }
                    }
                    TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                                jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), currentOffer.getOfferId());
                                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "GOODS_CANCEL_BTN_CLICK");
                                jsonObject.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                                jsonObject.put("offerId", currentOffer.getOfferId());
                                jsonObject.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                AnalyticsTracker.Companion.getInstance().trackClick(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The click is simulated synchronously, so the popup starts in the not-added state
            // with currentOffer == offer and the pay price filled in. It must come after both
            // listeners are set. It also sends a GOODS_CANCEL_BTN_CLICK tracking event on every
            // popup open that has an upgrade.
            ivCancelUpgrade.performClick();
        } else {
            // With no upgrade candidate, both the suggestion row and the added row stay hidden.
            upgradeDivider.setVisibility(View.GONE);
            upgradeLayout.setVisibility(View.GONE);
            addedDivider.setVisibility(View.GONE);
            addedLayout.setVisibility(View.GONE);
        }

        // Item rows are built once, here, from the offer in effect when the popup opens, one row
        // per kind with a positive quantity. The upgrade and cancel handlers do not rebuild them.
        priceBack.removeAllViews();
        if (currentOffer.getBuyFollow() > 0) {
            priceBack.addView(createOfferItemView("Hight-quality Followers", currentOffer.getBuyFollow(), offerType, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal()));
        }
        if (currentOffer.getBuyLike() > 0) {
            priceBack.addView(createOfferItemView("Hight-quality Likes", currentOffer.getBuyLike(), offerType, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal()));
        }
        if (currentOffer.getBuyView() > 0) {
            priceBack.addView(createOfferItemView("Hight-quality Views", currentOffer.getBuyView(), offerType, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal()));
        }
        if (currentOffer.getBuyComment() > 0) {
            priceBack.addView(createOfferItemView("Hight-quality Comments", currentOffer.getBuyComment(), offerType, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal()));
        }
        if (currentOffer.getBuyCoin() > 0) {
            priceBack.addView(createOfferItemView("Coins", currentOffer.getBuyCoin(), offerType, currentOffer.getCycle(), currentOffer.getVipDisCount(), currentOffer.getPostTotal()));
        }

        // A discount of 0, or of 100 or more, hides the badge and the old price. For example, a
        // discount of 70 shows "30%off".
        if (currentOffer.getDiscount() == 0 || 100 - currentOffer.getDiscount() <= 0) {
            tvPriceOff.setVisibility(View.GONE);
            tvPriceOldValue.setVisibility(View.GONE);
        } else {
            tvPriceOff.setVisibility(View.VISIBLE);
            tvPriceOff.setText((100 - currentOffer.getDiscount()) + "%off");
            String lan = SpUtils.getString(getContext(), "language", "en");
            if (null != lan && !lan.isEmpty()) {
                if ("pt".equals(lan) || "es".equals(lan) || "de".equals(lan) || "fr".equals(lan)) {
                    tvPriceOff.setText((100 - currentOffer.getDiscount()) + "%off");
                }
                // With the Russian language setting the badge stays hidden even when there is a
                // discount.
                if ("ru".equals(lan)) {
                    tvPriceOff.setVisibility(View.GONE);
                }
            }
            if (currentOffer.getOldPrice() != null && !currentOffer.getOldPrice().isEmpty()) {
                tvPriceOldValue.setVisibility(View.VISIBLE);
                tvPriceOldValue.setText(currentOffer.getOldPrice());
                tvPriceOldValue.setPaintFlags(tvPriceOldValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvPriceOldValue.setVisibility(View.GONE);
            }
        }

        // Limited coin packs are paid with money. The original price is shown if present,
        // otherwise iap, and the coin icons are hidden.
        if ("iap_limit_coin".equals(offerType)) {
            tvDesOne.setVisibility(View.VISIBLE);
            tvDesTwo.setVisibility(View.VISIBLE);
            tvDesOne.setText(getResources().getString(R.string.as));
            tvDesTwo.setText(getResources().getString(R.string.at));

            String oldValue = currentOffer.getOriginalPrice();
            String value = currentOffer.getIap();
            ivCoinOne.setVisibility(View.GONE);
            ivCoinTwo.setVisibility(View.GONE);
            if (null != oldValue && !oldValue.isEmpty()) {
                tvPriceValue.setText(oldValue);
                String btnTip = "Pay " + oldValue;
                btnName.setText(btnTip);
                tvPayPrice.setText(oldValue);
            } else {
                tvPriceValue.setText(currentOffer.getIap());
                String btnTip = "Pay " + value;
                btnName.setText(btnTip);
                tvPayPrice.setText(value);
            }
        } else if (offerType.startsWith("coin_")) {
            // Coin offers are priced in coins. The coin amount replaces the money price, and both
            // coin icons are shown.
            tvDesOne.setVisibility(View.VISIBLE);
            tvDesTwo.setVisibility(View.GONE);

            int coin = currentOffer.getCoin();
            tvPriceValue.setText(coin + "");
            String btnTip = "Pay " + coin;
            btnName.setText(btnTip);
            tvPayPrice.setText(String.valueOf(coin));
            ivCoinOne.setVisibility(View.VISIBLE);
            ivCoinTwo.setVisibility(View.VISIBLE);
            if ("coin_follow".equals(offerType)) {
                tvDesOne.setText(getString(R.string.jo)
                        .replace("c1", String.valueOf(currentOffer.getCoin()))
                        .replace("c2", String.valueOf(currentOffer.getBuyFollow() * 10))
                        .replace("c3", String.valueOf(currentOffer.getBuyFollow())));
            } else if ("coin_like".equals(offerType)) {
                tvDesOne.setText(getString(R.string.jq)
                        .replace("c1", String.valueOf(currentOffer.getCoin()))
                        .replace("c2", String.valueOf(currentOffer.getBuyLike())));

            }
        } else {
            tvDesOne.setVisibility(View.VISIBLE);
            tvDesTwo.setVisibility(View.GONE);

            String oldValue = currentOffer.getOriginalPrice();
            String value = currentOffer.getIap();
            ivCoinOne.setVisibility(View.GONE);
            ivCoinTwo.setVisibility(View.GONE);
            // Templates use placeholder tokens c1 to c4 that are replaced as plain text. c1 is the
            // price shown, and the rest are quantities.
            if (null != oldValue && !oldValue.isEmpty()) {
                tvPriceValue.setText(oldValue);
                String btnTip = "Pay " + oldValue;
                btnName.setText(btnTip);
                tvPayPrice.setText(oldValue);

                // The same bonus rule as the upgrade row applies. A vipDisCount of 100 or more
                // gives discount <= 0, and the bonus is forced to 0. Limit and subscribe cases
                // below ignore the bonus.
                int discount = 100 - currentOffer.getVipDisCount();
                int pay0 = currentOffer.getBuyFollow() * discount / 100;
                int pay1 = currentOffer.getBuyLike() * discount / 100;
                int pay2 = currentOffer.getBuyView() * discount / 100;
                if (discount <= 0) {
                    pay0 = 0;
                    pay1 = 0;
                    pay2 = 0;
                }

                switch (offerType) {
                    case "iap_follow":
                        tvDesOne.setText(getString(R.string.jp)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + pay0)));
                        break;
                    case "iap_limit_follow":
                        tvDesOne.setText(getString(R.string.jp)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow())));
                        break;
                    case "iap_like":
                        tvDesOne.setText(getString(R.string.jr)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike() + pay1)));
                        break;
                    case "iap_limit_like":
                        tvDesOne.setText(getString(R.string.jr)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike())));
                        break;
                    case "iap_view":
                        tvDesOne.setText(getString(R.string.k2)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyView() + pay2)));
                        break;
                    case "iap_limit_view":
                        tvDesOne.setText(getString(R.string.k2)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyView())));
                        break;
                    case "iap_subscribe_follow":
                        tvDesOne.setText(getString(R.string.jy)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                .replace("c3", String.valueOf(currentOffer.getBuyCoin())));
                        break;
                    case "iap_subscribe_like":
                        tvDesOne.setText(getString(R.string.jz)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                .replace("c4", String.valueOf(currentOffer.getBuyCoin())));
                        break;
                    case "iap_package_follow_like":
                        tvDesOne.setText(getString(R.string.js)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + pay0))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike() + pay1)));
                        break;
                    case "iap_package_like_view":
                        tvDesOne.setText(getString(R.string.ju)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike() + pay1))
                                .replace("c3", String.valueOf(currentOffer.getBuyView() + pay2)));
                        break;
                    case "iap_package_follow_like_view":
                        tvDesOne.setText(getString(R.string.jt)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + pay0))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike() + pay1))
                                .replace("c4", String.valueOf(currentOffer.getBuyView() + pay2)));
                        break;
                    // Any other offer type falls back to the two generic lines.
                    default:
                        tvDesOne.setText(getString(R.string.ck));
                        tvDesTwo.setText(getString(R.string.cl));
                        tvDesTwo.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // With no original price, iap is the price shown, and the description drops the
                // price token through the fillTemplate helpers.
                tvPriceValue.setText(currentOffer.getIap());
                String btnTip = "Pay " + value;
                btnName.setText(btnTip);
                tvPayPrice.setText(value);

                int discount = 100 - currentOffer.getVipDisCount();
                int pay0 = currentOffer.getBuyFollow() * discount / 100;
                int pay1 = currentOffer.getBuyLike() * discount / 100;
                int pay2 = currentOffer.getBuyView() * discount / 100;
                if (discount <= 0) {
                    pay0 = 0;
                    pay1 = 0;
                    pay2 = 0;
                }

                switch (offerType) {
                    case "iap_follow":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jp), currentOffer.getBuyFollow() + pay0));
                        break;
                    case "iap_like":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jr), currentOffer.getBuyLike() + pay1));
                        break;
                    case "iap_limit_follow":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jp), currentOffer.getBuyFollow()));
                        break;
                    case "iap_limit_like":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jr), currentOffer.getBuyLike()));
                        break;
                    case "iap_view":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.k2), currentOffer.getBuyView() + pay2));
                        break;
                    case "iap_limit_view":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.k2), currentOffer.getBuyView()));
                        break;
                    case "iap_package_follow_like":
                        tvDesOne.setText(fillTemplateTwo(getString(R.string.js), currentOffer.getBuyFollow() + pay0, currentOffer.getBuyLike() + pay1));
                        break;
                    case "iap_package_like_view":
                        tvDesOne.setText(fillTemplateTwo(getString(R.string.ju), currentOffer.getBuyLike() + pay1, currentOffer.getBuyView() + pay2));
                        break;
                    case "iap_package_follow_like_view":
                        tvDesOne.setText(fillTemplateThree(getString(R.string.jt), currentOffer.getBuyFollow() + pay0, currentOffer.getBuyLike() + pay1, currentOffer.getBuyView() + pay2));
                        break;
                    case "iap_subscribe_follow": {
                        // The subscribe template's first sentence holds the price token, so only
                        // the second sentence is shown. The template must split into exactly two
                        // parts on "." or "。". Otherwise tvDesOne keeps its previous text.
                        String des = getString(R.string.jy);
                        if (des.contains(".")) {
                            // "." must be escaped because split takes a regex.
                            String[] strs = des.split("\\.");
                            if (null != strs && strs.length == 2) {
                                tvDesOne.setText(strs[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                        .replace("c3", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        } else if (des.contains("。")) {
                            String[] strs = des.split("\\。");
                            if (null != strs && strs.length == 2) {
                                tvDesOne.setText(strs[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyFollow()))
                                        .replace("c3", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }
                    }
                    break;
                    case "iap_subscribe_like": {
                        String des = getString(R.string.jz);
                        if (des.contains(".")) {
                            String[] strs = des.split("\\.");
                            if (null != strs && strs.length == 2) {
                                tvDesOne.setText(strs[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                        .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                        .replace("c4", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        } else if (des.contains("。")) {
                            String[] strs = des.split("\\。");
                            if (null != strs && strs.length == 2) {
                                tvDesOne.setText(strs[1]
                                        .replace("c2", String.valueOf(currentOffer.getBuyLike()))
                                        .replace("c3", String.valueOf(currentOffer.getPostTotal()))
                                        .replace("c4", String.valueOf(currentOffer.getBuyCoin())));
                            }
                        }
                    }
                    break;
                    default:
                        tvDesOne.setText(getString(R.string.ck));
                        tvDesTwo.setText(getString(R.string.cl));
                        tvDesTwo.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Subscribe offers get a third line formatted with the same price shown above.
            if (offerType.contains("subscribe")) {
                tvDesThree.setVisibility(View.VISIBLE);
                if (oldValue != null && !oldValue.isEmpty()) {
                    tvDesThree.setText(getString(R.string.oq, oldValue));
                } else {
                    tvDesThree.setText(getString(R.string.oq, value));
                }
            } else {
                tvDesThree.setVisibility(View.GONE);
            }
        }

        // && binds tighter than ||, so this is like or view offers that are not subscriptions, or
        // exactly iap_limit_package. Only these show the post picker.
        if ((offerType.contains("like") || offerType.contains("view")) && !offerType.contains("subscribe") || "iap_limit_package".equals(offerType)) {
            layout1.setVisibility(View.VISIBLE);
            if (offerType.contains("subscribe")) {
                llFollowOne.setVisibility(View.GONE);
                tvTotalPosts.setText(currentOffer.getPostTotal() + " posts");
            } else {
                llFollowOne.setVisibility(View.GONE);
            }
            adapter = new MediaAdapter();
            // The picker is filled from the videos cached under SP_USER_VIDEOS. A null or empty
            // list leaves nothing to select.
            mediaList = SpUtils.getList(getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
            adapter.setData(mediaList);
            gridView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            gridView.setHasFixedSize(true);
            gridView.setAdapter(adapter);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping reloads from the cache only while the adapter is empty. When the
                    // cache is still empty, layout2 is shown in place of the list.
                    if (adapter.getItemCount() == 0) {
                        layout2.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        mediaList = SpUtils.getList(getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
                        adapter.setData(mediaList);

                        if (mediaList != null && mediaList.size() > 0) {
                            layout2.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            layout2.setVisibility(View.VISIBLE);
                            gridView.setVisibility(View.GONE);
                        }
                        // The first cached post is preselected, so the buy path can find a
                        // selected media.
                        adapter.setSelectIndex(0);
                        adapter.notifyDataSetChanged();
                        gridView.scrollToPosition(0);
                    }
                }
            });
        } else {
            if (offerType.contains("like") || offerType.contains("view")) {
                if (offerType.contains("subscribe")) {
                    llFollowOne.setVisibility(View.GONE);
                    tvTotalPosts.setText(currentOffer.getPostTotal() + " posts");
                } else {
                    llFollowOne.setVisibility(View.GONE);
                }
            } else {
                llFollowOne.setVisibility(View.GONE);
            }

            layout1.setVisibility(View.GONE);
        }

        // The type of the offer that opened the popup drives every buy path, even after an upgrade
        // changes currentOffer.
        final String onclickType = offerType;
        final EditText editUser = user;
        btnBuy.setOnClickListener(new View.OnClickListener() {
            // Builds the payment request for a like or view purchase and opens the store flow. The
            // request is kept in paymentRequest and currentOfferId, fields that outlive this
            // click. A coupon is attached only when one was chosen.
            private void buyLike(FeedTask.Media media, String offerType) {
                if (null == tikTokApp || null == getContext()) {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, pendingTag);
                    paymentRequest = new PaymentRequest(DeviceUtil.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                    if (couponId != null) {
                        paymentRequest.setCouponId(couponId);
                    }
                    currentOfferId = currentOffer.getOfferId();
                    // Subscriptions use the subscription flow. Everything else goes through the
                    // like flow.
                    if (offerType.contains("subscribe")) {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                    } else {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_LIKE", currentOffer.getIap());
                    }
                } else {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, pendingTag);
                    paymentRequest = new PaymentRequest(DeviceUtil.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                    if (couponId != null) {
                        paymentRequest.setCouponId(couponId);
                    }
                    currentOfferId = currentOffer.getOfferId();
                    if (offerType.contains("subscribe")) {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                    } else {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_LIKE", currentOffer.getIap());
                    }
                }
            }

            // Pays for the selected post with coins through the repository. An empty string is
            // sent as user id in no-login mode.
            private void buyCoin(FeedTask.Media media) {
                if (null == tikTokApp || null == getContext()) {
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnSuccess(BaseBean<String> baseBean) {
                            // On success, further purchases are marked as not first, the success
                            // dialog is shown, and user info and view refresh events are broadcast
                            // over EventBus.
                            AppConfigHolder.Companion.getInstance().setFirstPurchase(false);
                            showSuccessDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject attributes = new JSONObject();
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().trackEvent(EventName.BUY_SUCCESS, attributes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFail(String error) {
                            showBuyFailPopup();
                        }

                        @Override
                        public void OnCompleted() {

                        }

                        @Override
                        public void OnDisposable(b disposable) {

                        }
                    }, currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media,
                            AccountUtils.INSTANCE.isNoLoginMode() ? "" : tikTokSession.getUserInfo().getUser().getId(), couponId);
                } else {
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnSuccess(BaseBean<String> baseBean) {
                            AppConfigHolder.Companion.getInstance().setFirstPurchase(false);
                            showSuccessDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject attributes = new JSONObject();
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().trackEvent(EventName.BUY_SUCCESS, attributes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFail(String error) {
                            showBuyFailPopup();
                        }

                        @Override
                        public void OnCompleted() {

                        }

                        @Override
                        public void OnDisposable(b disposable) {

                        }
                    }, currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media,
                            AccountUtils.INSTANCE.isNoLoginMode() ? "" : tikTokSession.getUserInfo().getUser().getId(), couponId);
                }
            }

            // Buy entry point. It routes by onclickType: iap follow types go to the store with the
            // account as target, other iap types go to the store for a selected post, coin like or
            // view goes to buyCoin, and anything else is a coin purchase for the account.
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Without a logged-in session, outside no-login mode, the click is only tracked
                // and does nothing.
                if (tikTokSession.getUserInfo() == null && !AccountUtils.INSTANCE.isNoLoginMode()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (currentOffer == null) return;
                // In no-login mode an empty username stops a follow purchase with a toast.
                if (AccountUtils.INSTANCE.isNoLoginMode() && isFollowOfferType(onclickType) && !isCoinOnlyOffer(offer)) {
                    if (null != editUser && null != editUser.getText() && null != user.getText().toString() && user.getText().toString().isEmpty()) {
                        ToastUtils.show(getString(R.string.am));
                        return;
                    }
                }

                // limitOffer keeps the offer actually being bought, even if the popup later
                // changes currentOffer.
                limitOffer = currentOffer;
                // Balance and status are captured before any purchase path starts.
                AppConfigHolder.Companion.getInstance().setBalanceBeforeBuy(AppConfigHolder.Companion.getInstance().getBalance());
                AppConfigHolder.Companion.getInstance().setStatusBeforeBuy(AppConfigHolder.Companion.getInstance().getStatus());

                if (onclickType.startsWith("iap_")) {
                    if (isFollowOfferType(onclickType)) {
                        // categories must be non-null here. An empty list falls back to
                        // TikTok_Popular.
                        if (categories.isEmpty()) {
                            category = "TikTok_Popular";
                        } else {
                            category = categories.get(0);
                        }
                        FeedTask.Media media = new FeedTask.Media();
                        // In no-login mode the target is built from the typed username. The
                        // current time stands in as user id because there is no account id. If the
                        // field is empty, media stays blank.
                        if (AccountUtils.INSTANCE.isNoLoginMode()) {
                            if (null != editUser && null != editUser.getText() && null != user.getText().toString() && !user.getText().toString().isEmpty()) {
                                String currentUserId = user.getText().toString();
                                String insLinkGet = "https://www.tiktok.com/@" + currentUserId;
                                media.setId(insLinkGet);
                                media.setUser_name(currentUserId);
                                media.setUser_id(String.valueOf(System.currentTimeMillis()));

                                if (null != instagramSession && instagramSession.hasAccessCookie()) {
                                    String insUserIcon = instagramSession.getCurrentInsUserIcon();
                                    media.setPicture(insUserIcon);
                                } else {
                                    media.setPicture("default");
                                }
                            }
                        } else {
                            String insLinkGet = "https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId();
                            media.setId(insLinkGet);
                            media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                            media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                            media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                            media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
                            media.setLikeCount("0");
                        }
                        // The request is stored in paymentRequest before the store flow is
                        // launched.
                        BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_app", "TikTok_Popular", media, pendingTag);
                        paymentRequest = new PaymentRequest(DeviceUtil.getConfigValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);

                        if (couponId != null) {
                            paymentRequest.setCouponId(couponId);
                        }
                        currentOfferId = currentOffer.getOfferId();
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();
                        prdType = currentOffer.getType();

                        // Subscriptions use the subscription flow. Other follow offers use the
                        // views flow.
                        if (onclickType.contains("subscribe")) {
                            launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                        } else {
                            launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_VIEWS", currentOffer.getIap());
                        }

                    } else {
                        category = "TikTok_Popular";
                        // A post must be selected before a non-follow iap purchase. Otherwise a
                        // toast is shown and the click returns.
                        if (null == adapter || null == adapter.getSelectedMedia()) {
                            ToastUtils.show(getString(R.string.m1));
                            return;
                        }
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();

                        prdType = currentOffer.getType();

                        if (null == adapter || null == adapter.getSelectedMedia()) {
                            ToastUtils.show(getString(R.string.m1));
                            return;
                        }
                        // The selected media object is modified in place: the logged-in account id
                        // replaces its user id.
                        FeedTask.Media media = adapter.getSelectedMedia();
                        if (!AccountUtils.INSTANCE.isNoLoginMode()) {
                            media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                        }
                        // An empty user id is replaced by the current time in milliseconds, so the
                        // request always carries one.
                        if (media.getUser_id() == null || media.getUser_id().isEmpty()) {
                            media.setUser_id(String.valueOf(System.currentTimeMillis()));
                        }
                        if (media.getUser_name() == null || media.getUser_name().isEmpty()) {
                            if (null != instagramSession && instagramSession.hasAccessCookie()) {
                                media.setUser_name(instagramSession.getCurrentInsUserName());
                            }
                        }

                        TaskExecutor.INSTANCE.runOnMain(() -> buyLike(media, onclickType));
                    }
                } else if (onclickType.contains("like") || onclickType.contains("view")) {
                    // Coin purchases for likes or views also require a selected post.
                    if (null == adapter || null == adapter.getSelectedMedia()) {
                        ToastUtils.show(getString(R.string.m1));
                        return;
                    }
                    // The popup is closed before the coin request is sent, so the success or fail
                    // popup is not stacked under it.
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    FeedTask.Media media = adapter.getSelectedMedia();
                    if (!AccountUtils.INSTANCE.isNoLoginMode()) {
                        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                    }
                    if (media.getUser_id() == null || media.getUser_id().isEmpty()) {
                        media.setUser_id(String.valueOf(System.currentTimeMillis()));
                    }
                    if (media.getUser_name() == null || media.getUser_name().isEmpty()) {
                        if (null != instagramSession && instagramSession.hasAccessCookie()) {
                            media.setUser_name(instagramSession.getCurrentInsUserName());
                        }
                    }
                    category = "TikTok_Popular";
                    TaskExecutor.INSTANCE.runOnMain(() -> buyCoin(media));
                } else {
                    // currentUserId stays "" in no-login mode when the username field is empty.
                    String currentUserId = "";
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    FeedTask.Media media = new FeedTask.Media();
                    if (AccountUtils.INSTANCE.isNoLoginMode()) {
                        if (null != editUser && null != editUser.getText() && null != user.getText().toString() && !user.getText().toString().isEmpty()) {
                            currentUserId = user.getText().toString();
                            String insLinkGet = "https://www.tiktok.com/@" + currentUserId;
                            media.setId(insLinkGet);
                            media.setUser_name(currentUserId);
                            media.setUser_id(String.valueOf(System.currentTimeMillis()));

                            if (null != instagramSession && instagramSession.hasAccessCookie()) {
                                String insUserIcon = instagramSession.getCurrentInsUserIcon();
                                media.setPicture(insUserIcon);
                            } else {
                                media.setPicture("default");
                            }
                        }
                    } else {
                        currentUserId = tikTokSession.getUserInfo().getUser().getId();
                        String insLinkGet = "https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId();
                        media.setId(insLinkGet);
                        media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
                        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
                        media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
                        media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
                        media.setLikeCount("0");
                    }
                    buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
                        @Override
                        public void OnSuccess(BaseBean<String> baseBean) {
                            AppConfigHolder.Companion.getInstance().setFirstPurchase(false);
                            showSuccessDialog(1);
                            EventBus.getDefault().post("startToReqUserInfo");
                            EventBus.getDefault().post("buyViews");
                            EventBus.getDefault().post(new BuySuccessEvent(category, media));
                            try {
                                JSONObject attributes = new JSONObject();
                                attributes.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().trackEvent(EventName.BUY_SUCCESS, attributes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFail(String error) {
                            showBuyFailPopup();
                        }

                        @Override
                        public void OnCompleted() {

                        }

                        @Override
                        public void OnDisposable(b disposable) {

                        }
                    }, currentOffer.getOfferId(), "tiktok_app", category, media, currentUserId, couponId);
                }

                // One BUY click event is sent for every path that gets past the checks above. If
                // iap does not parse after removing "$", the whole event is dropped, not just
                // income.
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), currentOffer.getOfferId());
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUY");
                            jsonObject.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                            jsonObject.put("page_url", "buy_detail_page");
                            jsonObject.put("offer_id", currentOffer.getOfferId());
                            if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                            }
                            AnalyticsTracker.Companion.getInstance().trackClick(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // -1 by -1 is MATCH_PARENT in both directions. true makes the popup focusable, so the
        // username field can take input.
        popupWindow = new PopupWindow(downUpView, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // A non-null background is what lets outside touches and Back dismiss the window on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismissal cancels and clears both timers so none keeps ticking after the popup closes.
        // It also tears down tikTokApp's web view when present.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != minuteCountDown) {
                    minuteCountDown.cancel();
                    minuteCountDown = null;
                }
                if (null != clickTimer) {
                    clickTimer.cancel();
                    clickTimer = null;
                }
                if (null != tikTokApp) {
                    tikTokApp.destroyWeb();
                }
            }
        });

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
            // A page view for the offer is tracked each time the popup is shown.
            TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                        jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.INSTANCE.getContext()));
                        jsonObject.put("page_url", "buy_detail_page");
                        jsonObject.put("type", currentOffer.getType());
                        jsonObject.put("offer_id", currentOffer.getOfferId());
                        AnalyticsTracker.Companion.getInstance().trackPageView(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
