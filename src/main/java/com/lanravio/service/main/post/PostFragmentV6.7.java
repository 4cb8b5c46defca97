package com.lanravio.service.main.post;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.util.AppContext;
import com.lanravio.common.util.CountryCodeUtils;
import com.lanravio.common.util.DeviceUtil;
import com.lanravio.common.util.DimensionUtil;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.ui.BaseFragment;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.util.TaskExecutor;
import com.lanravio.service.util.AccountUtils;
import com.lanravio.service.util.track.AnalyticsTracker;
import com.lanravio.service.util.track.TrackKeys;
import com.lanravio.service.ins.Ins4Requests;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.post.offer.OfferAdapter;
import com.lanravio.service.main.post.repository.OrderRepository;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.widget.NumberAnimTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    TikTokSessionNew tikTokSession;
    @BindView(R.id.a9f)
    TextView tvLike;
    @BindView(R.id.a96)
    TextView tvFollower;
    @BindView(R.id.zq)
    ViewPager prdViewPager;
    @BindView(R.id.a8t)
    NumberAnimTextView coinNum;


    @BindView(R.id.vv)
    RelativeLayout msgShowLayout;
    @BindView(R.id.vu)
    ImageView msgDot;
    @BindView(R.id.o6)
    SimpleDraweeView iconIV;

    @BindView(R.id.a75)
    TextView titleTV;
    @BindView(R.id.ep)
    TextView buyDescTV;
    @BindView(R.id.nq)
    TextView hourTV;

    private OrderRepository buyPresenter;
    MediaAdapter adapter;

    private PopupWindow buyFailPopup;
    private List<String> categories;

    private String category, pendingTag;

    private int lastLevel;
    private List<Offer> offers;
    private OfferAdapter offerAdapter;
    @BindView(R.id.t0)
    TextView limitPriceTV;

    private BottomSheetDialog bottomSheet;


    private ImageView contactDot;

    /**
     * No thread mode is given, so EventBus delivers this on the thread that posted the event.
     */
    @Subscribe
    public void coinChanged(ChangeCoinEvent event) {
        if(event == null)return;
        if("coinChanged".equals(event.getEvent())) {
            coinNum.setDuration(1500);
            // The previous count is read back from the displayed text with thousands separators
            // removed, so "1,250" becomes 1250; empty text counts as 0.
            int old = TextUtils.isEmpty(coinNum.getText().toString()) ? 0 : Integer.valueOf(coinNum.getText().toString().replaceAll(",", "")).intValue();
            // The target stays 0 unless the event carries app settings, so the counter animates
            // from the old value to 0 in that case.
            int newAnim = 0;
            if(event.getAppSettings() != null) {
                // The global user is replaced before the tabs and banners below read from the
                // holder.
                AppConfigHolder.holder.get().setUser(event.getAppSettings().user);
                newAnim = event.getAppSettings().user.coins;
                if(event.isNeedRefreshMainTab()) {
                    initBuyTabs(event.getAppSettings());

                    // The current purchase banner is hidden before a new one is requested, so an
                    // old card is not left showing over the refreshed tabs.
                    msgShowLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post("getBuyMsg");
                }
                hideLimitLayout(event.getAppSettings());
                // Limited-time offers are loaded only once, on the first event where the level
                // goes from 0 to positive. After lastLevel is set, later events leave the offer
                // list unchanged.
                if (event.getAppSettings().offerTab != null
                        && event.getAppSettings().offerTab.getLimitTimeOfferList() != null
                        && event.getAppSettings().offerTab.getLimitTimeOfferList().size() > 0 && lastLevel == 0 && event.getAppSettings().level > 0) {
                    lastLevel = event.getAppSettings().level;
                    // The same list object is cleared and refilled instead of being replaced, and
                    // then the adapter is told its data changed.
                    if (offers == null) {
                        offers = new ArrayList<>();
                    }else{
                        offers.clear();
                    }
                    offers.addAll(event.getAppSettings().offerTab.getLimitTimeOfferList());
                    if (offerAdapter != null) {
                        offerAdapter.notifyDataSetChanged();
                    }
                }
            }
            coinNum.animateCoins(old, newAnim);
        }
    }

    public void showAccountSheet() {
        TaskExecutor.executor.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The sheet is inflated and wired once, then reused. Whether the platform row is
                // shown is decided only on that first build.
                if (bottomSheet == null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.h_, null);
                    if("Instagram".equals(AppConfigHolder.holder.get().getPlatform())){
                        view.findViewById(R.id.sa).setVisibility(View.GONE);
                    }
                    else{
                        view.findViewById(R.id.sa).setVisibility(View.VISIBLE);
                    }
                    view.findViewById(R.id.sa).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(bottomSheet != null) bottomSheet.dismiss();
                            startLogin();
                            // The analytics payload is built and sent off the UI thread, after the
                            // sheet is dismissed and login has started.
                            TaskExecutor.executor.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject js = new JSONObject();
                                        js.put(TrackKeys.instance.elementTypeKey(), "BUTTON");
                                        js.put(TrackKeys.instance.nameKey(), "switch_account");
                                        js.put(TrackKeys.instance.eventKey(), "go_login_activity");
                                        js.put("country_zip_code", CountryCodeUtils.getZipCode(PostFragmentV6.this.getResources()));
                                        String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                        js.put("deviceId", deviceId);
                                        js.put("page_url", "post_page");
                                        AnalyticsTracker.instance.get().track(js);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    view.findViewById(R.id.s7).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(bottomSheet != null) bottomSheet.dismiss();
                            // The logging-out flag is raised before the session is cleared and the
                            // logout event is posted.
                            AppState.loggingOut = true;
                            session.logout();
                            InstagramSession.clear(getContext());
                            refreshUserInfo();
                            EventBus.getDefault().post("tiktokLogOut");
                            TaskExecutor.executor.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject js = new JSONObject();
                                        js.put(TrackKeys.instance.elementTypeKey(), "BUTTON");
                                        js.put(TrackKeys.instance.nameKey(), "log_out");
                                        js.put(TrackKeys.instance.eventKey(), "log_out");
                                        js.put("country_zip_code", CountryCodeUtils.getZipCode(PostFragmentV6.this.getResources()));
                                        String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                        js.put("deviceId", deviceId);
                                        js.put("page_url", "post_page");
                                        AnalyticsTracker.instance.get().track(js);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    view.findViewById(R.id.z9).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(bottomSheet != null) bottomSheet.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    bottomSheet = new BottomSheetDialog(getContext(), R.style.en);
                    bottomSheet.setContentView(view);
                    bottomSheet.setCancelable(true);
                }
                bottomSheet.show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String event) {
        if ("tiktokLoginSuccess".equals(event) || "tiktokLogOut".equals(event) || "updateTiktokInfo".equals(event)
            || "INS_LOGIN_SUCCESS".equals(event) || "INS_USER_INFO_UPDATE".equals(event)) {
            TaskExecutor.executor.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Only a logout clears the stored user, and only while the fragment is
                    // attached. The other login and update events just refresh the display.
                    if (getContext() != null && "tiktokLogOut".equals(event)) {
                        AppConfigHolder.holder.get().clearUser();
                    }
                    refreshUserInfo();
                    // An Instagram login also loads that account's posts, using the current id and
                    // user name from the Instagram session.
                    if("INS_LOGIN_SUCCESS".equals(event) && getContext() != null){
                        Ins4Requests.INSTANCE.getInsPost(
                                getContext(), insSession.getCurrentInsId()
                                , insSession.getCurrentInsUserName()
                                , null);
                    }
                }
            });
        }
        if("to_sub_service".equals(event)){
            TaskExecutor.executor.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (prdViewPager == null) return;
                    if(prdViewPager.getAdapter() == null) return;
                    if(prdViewPager.getAdapter().getCount()>0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }
            });
        }
        if ("ifNeedChange".equals(event)) {
            TaskExecutor.executor.runOnUi(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Follower and like counts are only adjusted when no account is logged in.
                        if (AccountUtils.instance.isLoggedIn()) {
                            return;
                        }
                        // Displayed counts are only ever raised to the stored value, never
                        // lowered. Text that is not a plain integer, such as "1,200", throws and
                        // is swallowed, which leaves both counts unchanged.
                        int follow = Integer.parseInt(tvFollower.getText().toString());
                        if (AppConfigHolder.holder.get().getFollowers() > follow) {
                            tvFollower.setText("" + AppConfigHolder.holder.get().getFollowers());
                        }
                        int like = Integer.parseInt(tvLike.getText().toString());
                        if (AppConfigHolder.holder.get().getLikes() > like) {
                            tvLike.setText(AppConfigHolder.holder.get().getLikes() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if ("UpdateViewPrice".equals(event)) {//更新限时折扣
            TaskExecutor.executor.runOnUi(new Runnable() {
                @Override
                public void run() {
                    ViewOffer viewOffer = AppConfigHolder.holder.get().getViewOffer();
                    if (viewOffer != null && viewOffer.originalPrice != null
                            && !TextUtils.isEmpty(viewOffer.originalPrice)){
                        String price = viewOffer.originalPrice;
                        limitPriceTV.setText(price);
                    }
                }
            });
        }
        if ("UpdateLimitBannerPrice".equals(event)) {//更新限时折扣
            TaskExecutor.executor.runOnUi( new Runnable() {
                @Override
                public void run() {
                    if (AppConfigHolder.holder.get().getOfferTab() != null) {
                        List<Offer> list = AppConfigHolder.holder.get().getOfferTab().getLimitTimeOfferList();
                        // Each banner offer copies its non-empty original price onto the first
                        // local offer with the same id. For example, banner "A" at "$4.99" updates
                        // local offer "A", and the inner loop stops at that first match.
                        if (list != null && list.size() > 0 && offers != null && offers.size() > 0) {
                            for (int i=0; i < list.size(); i++) {
                                for (int j=0; j < offers.size(); j++) {
                                    String bannerId = list.get(i).getOfferId();
                                    String offerId = offers.get(j).getOfferId();
                                    if (bannerId != null && offerId != null && bannerId.equals(offerId)
                                        && list.get(i).getOriginalPrice() != null && !"".equals(list.get(i).getOriginalPrice())) {
                                        offers.get(j).setOriginalPrice(
                                                list.get(i).getOriginalPrice());
                                        break;
                                    }
                                }
                            }
                            if (offerAdapter != null) {
                                offerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
        if ("toLoginEvent".equals(event)) {
            toLogin();
        }
        if ("needShowBigSale".equals(event)) {
            try {
                int index = AppConfigHolder.holder.get().getBigSaleIndex();
                if (prdViewPager != null) {
                    if (prdViewPager.getAdapter() != null) {
                        // The stored index is used only if it falls within the pager's page count,
                        // so a stale or negative index is ignored.
                        if (index >= 0 && index < prdViewPager.getAdapter().getCount() ){
                            prdViewPager.setCurrentItem(index);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("GoGiftBuy".equals(event)) {
            if (prdViewPager !=  null) {
                prdViewPager.setCurrentItem(0 );
            }
        }
        if ("showBuyMsg".equals(event)) {
            final List<OrderCard> cards = AppConfigHolder.holder.get().getOrderCards();
            if (cards != null && cards.size() > 0) {
                int size = cards.size();
                // nextInt(size) returns a value from 0 to size - 1, so any card in the list can be
                // picked.
                int ramdom = new Random().nextInt(size);
                if (ramdom >= size || ramdom < 0) ramdom = 0;
                OrderCard card = cards.get(ramdom);
                if(card == null) return;
                // The shown card is removed from the shared list, so each card appears at most
                // once until the list is filled again.
                AppConfigHolder.holder.get().getOrderCards().remove(card);
                iconIV.setImageURI(card.getImage());
                titleTV.setText(card.getTitle());
                buyDescTV.setText(card.getDescription());
                hourTV.setText(card.getTimeAge());
                msgShowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        String actURL = card.getActionUrl();
                        String tab = "popular";
                        int firstPosition = 0;
                        int gridPosition = 0;
                        if(actURL != null && !actURL.isEmpty()) {
                            try {
                                if (actURL.startsWith("tik://popular?")) {
                                    String[] array = actURL.split("\\?");
                                    if (array != null && array.length >= 2) {
                                        tab = array[0].substring(6);
                                        String[] params = array[1].split("&");
                                        if (params != null && params.length >= 2) {
                                            String firstPositionStr = params[0].substring(params[0].indexOf("=") + 1);
                                            String gridPositionStr = params[1].substring(params[1].indexOf("=") + 1);
                                            // If either value is not an integer, the exception
                                            // skips the jump event below entirely.
                                            firstPosition = Integer.parseInt(firstPositionStr);
                                            gridPosition = Integer.parseInt(gridPositionStr);
                                        }
                                    }
                                    EventBus.getDefault().post(new MessageTabJumpEvent(tab, firstPosition, gridPosition));
                                } else if(actURL.contains("tik://coin_page")) {
                                    openActivity(CoinBuyActivity.class);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else{
                            // A card with no action URL jumps to the popular tab at positions 0
                            // and 0.
                            EventBus.getDefault().post(new MessageTabJumpEvent(tab, firstPosition, gridPosition));
                        }
                        TaskExecutor.executor.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject js = new JSONObject();
                                    js.put(TrackKeys.instance.elementTypeKey(), "BUTTON");
                                    js.put(TrackKeys.instance.nameKey(), card.getTitle());
                                    js.put(TrackKeys.instance.eventKey(), "CLICK_BUY_MSG");
                                    js.put("country_zip_code", CountryCodeUtils.getZipCode(PostFragmentV6.this.getResources()));
                                    String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                    js.put("deviceId", deviceId);
                                    AnalyticsTracker.instance.get().track(js);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                msgShowLayout.setVisibility(View.VISIBLE);
                // The banner slides down from 75 dp above its place while fading in, with both
                // parts lasting 1000 ms.
                TranslateAnimation upAnim = new TranslateAnimation(0, 0, -DimensionUtil.dpToPx(75), 0);
                upAnim.setDuration(1000);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(1000);
                // true makes both animations share the set's interpolator.
                AnimationSet inSet = new AnimationSet(true);
                inSet.addAnimation(upAnim);
                inSet.addAnimation(alpha);
                msgShowLayout.startAnimation(inSet);
                // The configured delay is in seconds, so 2.5 becomes 2500 ms before the banner
                // hides.
                msgShowLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view is marked gone first, and then the slide-up and fade-out set is
                        // started on it.
                        msgShowLayout.setVisibility(View.GONE);
                        TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, -DimensionUtil.dpToPx(75));
                        upAnim.setDuration(1000);
                        AlphaAnimation alpha = new AlphaAnimation(1, 0);
                        alpha.setDuration(1000);
                        AnimationSet outSet = new AnimationSet(true);
                        outSet.addAnimation(upAnim);
                        outSet.addAnimation(alpha);
                        msgShowLayout.startAnimation(outSet);
                    }
                }, (long) (AppConfigHolder.holder.get().getBuyMsgDelay() * 1000.0));
            }
        }
        // Showing the dot affects only msgDot, while hiding clears both msgDot and contactDot.
        if ("SHOW_CONTACT_DOT".equals(event)) {
            TaskExecutor.executor.runOnUi( new Runnable() {
                @Override
                public void run() {
                    if (msgDot != null) {
                        msgDot.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if ("HIDE_CONTACT_DOT".equals(event)) {
            TaskExecutor.executor.runOnUi( new Runnable() {
                @Override
                public void run() {
                    if (msgDot != null) {
                        msgDot.setVisibility(View.GONE);
                    }
                    if (contactDot != null) {
                        contactDot.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The billing connection is ended on the UI thread.
        if ("END_FRAGMENT_BILLING_CONNECTION".equals(event)) {
            TaskExecutor.executor.runOnUi( new Runnable() {
                @Override
                public void run() {
                    endBillingConnection();
                }
            });
        }
        // This runs directly on the main thread, because this subscriber is delivered with
        // ThreadMode.MAIN.
        if("COINS_NOT_ENOUGH_EVENT".equals(event)) {
            showBuyFailPopup();
        }

    }

}
