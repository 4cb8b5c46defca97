package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import com.lanravio.common.CommonGlobals;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.track.AnalyticsTracker;
import com.lanravio.service.utils.track.EventName;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {

    private PopupWindow buyFailPopup;
    private String category = null;

    TikTokSessionNew session;
    MediaAdapter adapter;

    @BindView(R.id.fv)
    ConstraintLayout clTitle;

    @BindView(R.id.t1)
    RelativeLayout limitLayout;
    CountDownTimer limitCountDownTimer;

    private CountDownTimer pendingTimer;

    /**
     * 展示低价商品
     */
    private void showLowLimitDialog(LowLimitOffer offer){
        // Needs a live context and an attached fragment, because inflating and building the Dialog
        // use the fragment's context.
        if (offer == null || getContext() == null)return;
        if (!isAdded()) return;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bl,null,false);
        TextView tvDiscount = view.findViewById(R.id.xi);
        TextView tvName = view.findViewById(R.id.a75);
        TextView tvDes = view.findViewById(R.id.ia);
        TextView tvBuy = view.findViewById(R.id.he);
        TextView tvPrice = view.findViewById(R.id.a03);
        TextView tvOldPrice = view.findViewById(R.id.y4);
        TextView tvTimer = view.findViewById(R.id.a6q);
        TextView tvOffBuy = view.findViewById(R.id.eo);
        ImageView ivClose = view.findViewById(R.id.g4);
        ImageView ivAvator = view.findViewById(R.id.o6);
        Dialog lowLimitDialog = new Dialog(getContext(), R.style.nx);
        lowLimitDialog.setContentView(view);
        if (lowLimitDialog.getWindow() != null && lowLimitDialog.getWindow().getAttributes() != null){
            WindowManager.LayoutParams params = lowLimitDialog.getWindow().getAttributes();
            //设置宽度
            params.width = DimensionUtil.dpToPx(310f);
            params.height = DimensionUtil.dpToPx(415f);
            lowLimitDialog.getWindow().setAttributes(params);
        }
        // Dismissing by any path stops the countdown, so it no longer updates tvTimer after the
        // dialog is gone.
        lowLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(pendingTimer != null){
                    pendingTimer.cancel();
                    pendingTimer = null;
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (lowLimitDialog != null){
                    lowLimitDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvName.setText(offer.getTitle());
        // Discount holds the percent that is paid, so the label shows the rest: 70 shows "30%".
        tvDiscount.setText((100 - offer.getDiscount()) + "%");
        String defaultPrice;
        // The shown price prefers OriginalPrice and falls back to Iap. The same value fills the
        // price slot of the description below.
        if (offer.getOriginalPrice() == null || offer.getOriginalPrice().isEmpty()){
            tvPrice.setText(offer.getIap());
            defaultPrice = offer.getIap();
        }else {
            tvPrice.setText(offer.getOriginalPrice());
            defaultPrice = offer.getOriginalPrice();
        }

        if (offer.getOldPrice() == null || offer.getOldPrice().isEmpty()){
            try {
                // Old price is worked back from the discounted price: "$4.99" at discount 50 gives
                // 4.99 / 0.5 = 9.98, shown as "$9.99". Only "$" is stripped, so other currency
                // text makes BigDecimal throw. A discount of 0 divides by zero. Either failure is
                // caught, and then no old price is shown or saved.
                BigDecimal price = new BigDecimal(offer.getIap().replace("$","")).divide(new BigDecimal((double)offer.getDiscount() / 100),2, RoundingMode.HALF_UP);
                String old = price.toString();
                if (old.contains(".")){
                    old = "$" + old.substring(0, old.indexOf(".")) + ".99";
                }
                tvOldPrice.setText(old);
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                offer.setOldPrice(old);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            tvOldPrice.setText(offer.getOldPrice());
            tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if ("iap.tik.follow.tier18".equals(offer.getOfferId())){
            ivAvator.setImageResource(R.drawable.o8);
            // This tier gets 10 more followers on each showing after the first, while the count is
            // under 30. The check comes before the add, so 25 becomes 35. The offer object itself
            // is changed, so the bump carries over if the same object is shown again.
            if (CommonGlobals.lowLimitShownCount > 0 && offer.getBuyFollow() < 30){
                offer.setBuyFollow(offer.getBuyFollow() + 10);
            }
            tvBuy.setText(offer.getBuyFollow() + "");
            // Description is a format string taking the count first and the price second, both as
            // strings.
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyFollow() + "",defaultPrice));

        } else if(offer.getBuyFollow() > 0){
            ivAvator.setImageResource(R.drawable.o8);
            tvBuy.setText(offer.getBuyFollow() + "");
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyFollow() + "",defaultPrice));

        } else if (offer.getBuyLike() > 0){
            ivAvator.setImageResource(R.drawable.o9);
            tvBuy.setText(offer.getBuyLike() + "");
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyLike() + "",defaultPrice));

        } else if (offer.getBuyView() > 0){
            ivAvator.setImageResource(R.drawable.o_);
            tvBuy.setText(offer.getBuyView() + "");
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyView() + "",defaultPrice));

        } else if (offer.getBuyCoin() > 0){
            ivAvator.setImageResource(R.drawable.il);
            tvBuy.setText(offer.getBuyCoin() + "");
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyCoin() + "",defaultPrice));

        }else if(offer.getBuyComment() > 0){
            ivAvator.setImageResource(R.drawable.i5);
            tvBuy.setText(offer.getBuyComment() + "");
            tvDes.setText(String.format(offer.getDescription(), offer.getBuyComment() + "",defaultPrice));
        }

        // Kept in pendingTimer so the dismiss listener can cancel it.
        pendingTimer = new OfferCountDownTimer(offer.getLimitTime(), 1001L,tvTimer);
        pendingTimer.start();

        tvOffBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Null prices become "" before the Offer is built, so it never receives null for
                // them.
                if (offer.getOriginalPrice() == null){
                    offer.setOriginalPrice("");
                }
                if (offer.getOldPrice() == null){
                    offer.setOldPrice("");
                }
                Offer newOffer = new Offer(offer.getBuyCoin(),offer.getBuyFollow(), offer.getBuyLike(), offer.getBuyView(), offer.getBuyComment(),
                        0, offer.getBuyCoin(), offer.getDiscount(),offer.getIap(),offer.getOfferId(), offer.getOfferIdForGP(), offer.getPostTotal(), offer.getType(),
                        offer.getLimitTime(), offer.getOriginalPrice(), false,
                        "TikTok", "", 100, offer.getOldPrice());
                showOfferPopup(newOffer,null);
                TaskExecutor.instance.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject props = new JSONObject();
                            props.put(TrackKeys.instance.actionKey(), "BUTTON");
                            props.put(TrackKeys.instance.offerIdKey(), offer.getOfferId());
                            props.put(TrackKeys.instance.typeKey(), "BUY_LOW_LIMIT");
                            // getResources() on a fragment that is no longer attached throws. The
                            // catch then drops the event.
                            props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.get()));
                            props.put("task_name", "low_limit_commodity_click");
                            props.put("offer_type", offer.getType());
                            props.put("offer_id", offer.getOfferId());
                            if(offer.getIap() != null && !offer.getIap().isEmpty()) {
                                props.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                            }
                            AnalyticsTracker.instance.get().track(props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                if (lowLimitDialog != null){
                    lowLimitDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The fragment can detach while the views are being set up, so attachment is checked again
        // just before showing.
        if (!lowLimitDialog.isShowing() && isAdded()){
            lowLimitDialog.show();
            // Counted only when the dialog really appears, so the tier18 bonus above starts from
            // the second actual showing.
            CommonGlobals.lowLimitShownCount ++;
        }
        TaskExecutor.instance.runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject prop = new JSONObject();
                    prop.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                    prop.put("page_url_parameter", "title=" + "post_page");
                    prop.put("page_url", "post_page");
                    prop.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.get()));
                    // Unlike the click event, Iap is not checked here. A null or non-numeric Iap
                    // drops the whole show event through the catch.
                    prop.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                    prop.put("offer_id", offer.getOfferId());

                    AnalyticsTracker.instance.get().trackEvent(EventName.SHOW_NEW_USER_DIALOG, prop);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void showBuyFailPopup() {
        if (!isAdded() || getActivity() == null) return;

        // setup popup view
        View view = LayoutInflater.from(MyCommonApplication.getAppContext()).inflate(R.layout.f4, null);
        // -2 is WRAP_CONTENT for both sides. Focusable is true, so the popup takes input from the
        // screen under it.
        buyFailPopup = new PopupWindow(view, -2, -2, true);
        buyFailPopup.setOutsideTouchable(true);
        buyFailPopup.setClippingEnabled(false);
        // The background is transparent. Outside-touch dismissal depends on a background being
        // set.
        buyFailPopup.setBackgroundDrawable(new ColorDrawable(0));

        view.findViewById(R.id.e8).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                buyFailPopup.dismiss();
                EventBus.getDefault().post("buyCoinFail");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        buyFailPopup.setOnDismissListener(this::onBuyFailPopupDismissed);
        if (!buyFailPopup.isShowing()) {
            prepareBuyFailPopup();
            // clTitle is used only as the anchor window, and the popup is centred on screen.
            buyFailPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    private void hideLimitLayout(AppSettings appSettings){
        // The layout is hidden only when settings exist and carry no limited-time view offer.
        if (appSettings == null || appSettings.limitTimeViewOffer != null)return;
        // Visibility and timer changes are posted to the main thread, so this method may be called
        // from any thread.
        TaskExecutor.instance.runMain(new Runnable() {
            @Override
            public void run() {
                if (limitLayout != null){
                    limitLayout.setVisibility(View.GONE);
                }
                try {
                    if (limitCountDownTimer != null) {
                        limitCountDownTimer.cancel();
                        limitCountDownTimer = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private View createOfferItemView(String offerDes, int coin, String offerId, int interval,int discount,int postNum) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fo, null, false);
        LinearLayout llRootView = view.findViewById(R.id.up);
        TextView tvOfferName = view.findViewById(R.id.ii);
        TextView tvCoin = view.findViewById(R.id.ig);
        ImageView ivAvatar = view.findViewById(R.id.ij);
        TextView tvVipDes = view.findViewById(R.id.ih);
        TextView tvBonus = view.findViewById(R.id.abo);

        llRootView.setPadding(0, DimensionUtil.dpToPx(10.0f), 0, 0);
        LinearLayout llSubscribe = view.findViewById(R.id.a55);
        TextView tvSubcribe = view.findViewById(R.id.a56);
        RelativeLayout rlPostNumbers = view.findViewById(R.id.ac5);
        TextView tvPostNumbers = view.findViewById(R.id.ac8);
        // "iap_subscribe" is excluded, so it falls through to the plain layout even though it
        // contains "subscribe".
        if (offerId.contains("subscribe") && !offerId.equals("iap_subscribe")) {
            llSubscribe.setVisibility(View.VISIBLE);

            if(offerId.contains("like") || offerId.contains("view") || offerId.contains("comment")){
                // A "Hight" prefix selects the per-post layout. The total is coin * postNum, so 50
                // per post for 10 posts shows "500 Likes".
                if(offerDes.startsWith("Hight")) {
                    rlPostNumbers.setVisibility(View.VISIBLE);
                    tvPostNumbers.setText(postNum + " posts");

                    ivAvatar.setVisibility(View.GONE);
                    tvVipDes.setText("/New Post");
                    if (offerId.contains("like")) {
                        tvSubcribe.setText(coin * postNum + " Likes");
                    } else if (offerId.contains("view")) {
                        tvSubcribe.setText(coin * postNum + " Views");
                    } else if (offerId.contains("comment")) {
                        tvSubcribe.setText(coin * postNum + " Comments");
                    }
                } else {
                    //no print post numbers
                    rlPostNumbers.setVisibility(View.GONE);

                    ivAvatar.setVisibility(View.VISIBLE);
                    // The total is coin * interval, so 100 a day for 7 days shows "700 Followers".
                    tvVipDes.setText(interval + "days");
                    if (offerDes.contains("Coins")) {
                        tvSubcribe.setText(coin * interval + " Coins");
                    } else {
                        tvSubcribe.setText(coin * interval + " Followers");
                    }
                }
            } else {
                //no print post numbers
                rlPostNumbers.setVisibility(View.GONE);

                ivAvatar.setVisibility(View.VISIBLE);
                tvVipDes.setText(interval + "days");
                if (offerDes.contains("Coins")) {
                    tvSubcribe.setText(coin * interval + " Coins");
                } else {
                    tvSubcribe.setText(coin * interval + " Followers");
                }
            }
            tvVipDes.setVisibility(View.VISIBLE);
        }else{
            rlPostNumbers.setVisibility(View.GONE);
            llSubscribe.setVisibility(View.GONE);
            ivAvatar.setVisibility(View.GONE);
            tvVipDes.setVisibility(View.GONE);
            if(offerId.equals("iap_subscribe")){
                tvVipDes.setVisibility(View.GONE);
                tvVipDes.setText("/week");
            }
        }

        tvOfferName.setText(offerDes);
        tvCoin.setText("+" + coin);

        //50 mean 50 percents
        if (discount < 100 && !offerId.contains("limit") && !offerId.contains("subscribe")){
            tvBonus.setVisibility(View.VISIBLE);
            tvBonus.setText("+" + (coin * (100 - discount) / 100));
        }else{
            tvBonus.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Takes the second sentence of the text and fills in the c2 placeholder.
     */
    private String fillTemplateOne(String des, int c2){
        // The description is cut to its second sentence and the placeholder is filled in. "Get
        // more. Buy c2 coins" with 100 gives " Buy 100 coins", keeping the leading space. With no
        // separator, or a single sentence, it returns unchanged with "c2" left in. A "." is tried
        // before "。", and sentences after the second are dropped.
        if (des.contains(".")) {
            String[] str = des.split("\\.");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2));
            }
        } else if (des.contains("。")) {
            String[] str = des.split("\\。");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2));
            }
        }
        return des;
    }

    /**
     * Takes the second sentence of the text and fills in the c2 and c3 placeholders.
     */
    private String fillTemplateTwo(String des, int c2,int c3){
        // The same second-sentence rule applies. c2 is replaced before c3, and a filled number
        // holds only digits, so it cannot create a new placeholder.
        if (des.contains(".")) {
            String[] str = des.split("\\.");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2)).replace("c3", String.valueOf(c3));
            }
        } else if (des.contains("。")) {
            String[] str = des.split("\\。");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2)).replace("c3", String.valueOf(c3));
            }
        }
        return des;
    }

    /**
     * Takes the second sentence of the text and fills in the c2, c3 and c4 placeholders.
     */
    private String fillTemplateThree(String des, int c2,int c3,int c4){
        // The same second-sentence rule applies, with c2, c3 and c4 filled in that order.
        if (des.contains(".")) {
            String[] str = des.split("\\.");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2)).replace("c3", String.valueOf(c3)).replace("c4", String.valueOf(c4));
            }
        } else if (des.contains("。")) {
            String[] str = des.split("\\。");
            if (str != null && str.length > 1) {
                des = str[1].replace("c2", String.valueOf(c2)).replace("c3", String.valueOf(c3)).replace("c4", String.valueOf(c4));
            }
        }
        return des;
    }

}
