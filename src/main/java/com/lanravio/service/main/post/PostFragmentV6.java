package com.lanravio.service.main.post;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.k_2;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.followers.FollowersHelper;
import com.lanravio.service.main.post.adapter.OfferAdapter;
import com.lanravio.service.main.post.buy.OrderRepository;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.utils.AccountUtils;
import com.lanravio.service.utils.LogUtil;
import com.lanravio.service.utils.PayCallbackTracker;
import com.lanravio.service.utils.PurchaseAttribution;
import com.lanravio.service.utils.RevenueTracker;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.analytics.EventName;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout;
import com.lanravio.service.widget.guide.Guide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;
import com.youth.banner.Banner;

import g.a.s.b;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.fq)
    LinearLayout chooseLanguage;
    @BindView(R.id.zq)
    ViewPager prdViewPager;
    @BindView(R.id.a96)
    TextView tvFollower;
    @BindView(R.id.a_j)
    TextView tvVideos;
    @BindView(R.id.a9f)
    TextView tvLike;
    @BindView(R.id.a5f)
    NewSlidingTabLayout tabLayout;
    @BindView(R.id.tp)
    ConstraintLayout llLoginInfo;
    @BindView(R.id.tq)
    LinearLayout llLoginTip;
    @BindView(R.id.ss)
    TextView limitCountTV;
    @BindView(R.id.t0)
    TextView limitPriceTV;
    @BindView(R.id.sw)
    TextView limitDiscountTV;
    @BindView(R.id.sp)
    Banner limitBanner;
    @BindView(R.id.sq)
    TextView limitCountDownTV;
    @BindView(R.id.sr)
    RelativeLayout limitCountLayout;
    @BindView(R.id.t1)
    RelativeLayout limitLayout;
    @BindView(R.id.o6)
    SimpleDraweeView iconIV;
    @BindView(R.id.a75)
    TextView titleTV;
    @BindView(R.id.tl)
    LinearLayout llCoinWrapper;
    @BindView(R.id.ep)
    TextView buyDescTV;
    @BindView(R.id.fv)
    ConstraintLayout clTitle;
    @BindView(R.id.nf)
    FrameLayout help;
    @BindView(R.id.aae)
    ImageView userIcon;
    @BindView(R.id.u2)
    LinearLayout llUserIcon;
    @BindView(R.id.rq)
    TextView labelLike;
    @BindView(R.id.nq)
    TextView hourTV;
    @BindView(R.id.a8t)
    NumberAnimTextView coinNum;
    @BindView(R.id.wm)
    ImageView ivNavGold;
    @BindView(R.id.aaa)
    RelativeLayout userInfoLayout;
    @BindView(R.id.a7q)
    LinearLayout topLayout;
    @BindView(R.id.k4)
    EditText etUserName;
    @BindView(R.id.aab)
    TextView userName;
    @BindView(R.id.a9m)
    TextView tvNickName;
    @BindView(R.id.aad)
    ConstraintLayout userCountsLayout;
    @BindView(R.id.a1b)
    LinearLayout rootLayout;
    @BindView(R.id.vu)
    ImageView msgDot;
    @BindView(R.id.vv)
    RelativeLayout msgShowLayout;
    @BindView(R.id.up)
    RelativeLayout msgMainLayout;
    private int lastLevel;
    private ItemClickNewEvent clickEvent;
    private OrderRepository buyPresenter;
    private String currentOfferId, offerId, buyType, prdType, username, category;
    private PaymentRequest paymentRequest;
    private Offer currentOffer;
    private Offer nextOffer = null;
    private Offer limitOffer;
    CountDownTimer limitCountDownTimer;
    CountDownTimer refreshTimer;
    private CountDownTimer pendingTimer;
    private CountDownTimer minuteCountDown;
    private CountDownTimer offerCountDownTimer = null;
    private TabInfos tabInfo = null;
    private int likeCount, viewCount, commentCount, followCount, coinCount;
    private String fromPage = "";
    private String viewCategory = "";
    private boolean isLimitShown = false;
    private List<Offer> pendingOffers;
    private List<Offer> offerList;
    boolean isBuying = false;
    public boolean isLoading;
    List<FeedTask.Media> mediaList;
    private FeedTask.Media media;
    private PopupWindow buyPopup;
    private CountDownTimer loginTimer;
    MediaAdapter adapter;
    private PopupWindow popupWindow;
    private PopupWindow buyFailPopup;
    private PopupWindow languagePopup;
    private PopupWindow tipPopup = null;
    private boolean isSettingsPending = true;
    private List<String> categories;
    private List<String> paymentTypes;
    private Dialog buyViewsDialog = null;
    private Integer couponId = null;
    private AppSettingViewModel appSettingViewModel;
    TikTokSessionNew tikTokSession;
    Guide guide;
    private OfferAdapter offerAdapter;
    private com.google.android.material.bottomsheet.a bottomSheetDialog = null;
    private ArrayList<Fragment> tabFragments;
    private List<String> tabNames;
    private boolean isFirstLoad = true;
    private int payRetryCount = 0;
    private ImageView floatImage = null;

    public PostFragmentV6() {
        new OkHttpClient();
        pendingOffers = new ArrayList<>();
        tabFragments = new ArrayList<>();
        tabNames = new ArrayList<>();
    }

    private void initBuyTabs(AppSettings appSettings) {
        if (null == appSettings) {
            return;
        }

        // Bound views are null before binding and after the view is destroyed.
        if ( prdViewPager == null) return;

        LogUtil.d("initBuyView", "initBuyView");

        tabInfo = appSettings.tabInfoBean;

        // A missing or empty tab list leaves the pager and tabs as they were, and isFirstLoad
        // keeps its value.
        if (tabInfo == null || tabInfo.getTabInfoList() == null || tabInfo.getTabInfoList().size() <= 0) return;

        // On reloads, views laid out for the previous tab set are cleared before the new adapter
        // is installed. The first load has nothing to remove.
        if (!isFirstLoad) {
            if (prdViewPager != null) {
                prdViewPager.removeAllViewsInLayout();
            }
        }

        if (isFirstLoad) isFirstLoad = false;


        // tabNames and tabFragments are cleared and refilled together so that index i names and
        // holds the same tab.
        tabNames.clear();
        tabFragments.clear();
        List<TabInfos.Tab> tabs = tabInfo.getTabInfoList();
        for (int i = 0; i < tabs.size(); i++) {
            String s = tabs.get(i).getName();
            String apiUrl = tabs.get(i).getApiUrl();
            tabNames.add(s);
            tabFragments.add(FollowersHelper.newInstance(s, apiUrl, i));
        }
        prdViewPager.setAdapter(new k_2(getChildFragmentManager(), 1) {
            @Override
            public Fragment a(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return paymentTypes.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager discard and recreate every page on
                // notifyDataSetChanged, so a rebuilt tab list replaces the old fragments.
                return POSITION_NONE;
            }
        });

        if (prdViewPager != null && prdViewPager.getAdapter() != null)
            prdViewPager.getAdapter().notifyDataSetChanged();

        // Keeps every tab's page alive, so switching tabs does not reload them. With one tab the
        // value is 0, which ViewPager raises to its minimum of 1.
        if (prdViewPager != null) prdViewPager.setOffscreenPageLimit(tabFragments.size() - 1);

        // Tab titles come from tabNames, not from the adapter's page titles.
        tabLayout.setViewPager(prdViewPager, tabNames.toArray(new String[tabNames.size()]));

        tabLayout.notifyDataSetChanged();

        if (prdViewPager == null || prdViewPager.getAdapter() == null || tabInfo == null) return;

        // Restore the last selected tab when configured, otherwise use the server default
        if (AppConfigHolder.appCore.getInstance().isKeepLastTab()) {
            int lastindex = AppConfigHolder.appCore.getInstance().getLastTabIndex();
            // A stored index is applied only if it is below the current page count, because the
            // tab list from settings may be shorter now. Otherwise the pager keeps its current
            // page.
            if (lastindex < prdViewPager.getAdapter().getCount()) {
                prdViewPager.setCurrentItem(lastindex);
                tabLayout.setCurrentTabUpdate(lastindex);
                tabLayout.updateTabStyles();
            }
        } else {
            if (tabInfo.getDefaultIndex() < prdViewPager.getAdapter().getCount()) {
                prdViewPager.setCurrentItem(tabInfo.getDefaultIndex());
                tabLayout.setCurrentTabUpdate(tabInfo.getDefaultIndex());
                tabLayout.updateTabStyles();
            }
        }


    }

    private boolean isCoinOnlyOffer(Offer offer) {
        // True only when coins are bought and every other quantity is zero or negative. A null
        // offer throws.
        return offer.getBuyCoin() > 0 && offer.getBuyFollow() <= 0 && offer.getBuyComment() <= 0 && offer.getBuyLike() <= 0 && offer.getBuyView() <= 0;
    }

    private boolean isFollowOfferType(String offerType) {
        // Because && binds tighter than ||, any type containing "subscribe" counts as a follow
        // offer even if it also contains "like" or "view". For example, "like_subscribe" gives
        // true, "view_pack" and "iap_limit_package" give false, and "coin" gives true. A null type
        // throws.
        return !offerType.contains("like") && !offerType.contains("view") && !offerType.equals("iap_limit_package") || offerType.contains("subscribe");
    }

    private void onSettingsLoaded(AppSettings settings) {
        // initViews runs at most once. A null settings value leaves the flag set, so the next
        // non-null one still initializes, and later settings are ignored.
        if (settings != null && isSettingsPending) {
            isSettingsPending = false;
            initViews(settings);
        }
    }

    @SensorsDataInstrumented
    private void onBuyClick(View v) {
        // When not logged in, the user is sent to login instead of buying. The click is tracked on
        // both paths.
        if (!isLogin()) {
            toLogin();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        handleOffer(AppConfigHolder.appCore.getInstance().getViewOffer(), true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseWindowClick(View v) {
        buyPopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onViewOfferClick(ViewOffer viewOffer, FeedTask.Media media, boolean useGsa, View v) {
        // paymentRequest is stored before the purchase starts because reportGooglePayCallback
        // later sends this same field.
        BuyViewRequest request = new BuyViewRequest(viewOffer.offer_id, "tiktok_app", "TikTok_Popular", media, viewCategory);
        paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(getContext(), "PAY_ENV"), viewOffer.offer_id, request);
        String buyOfferId = viewOffer.offer_id;
        // buyType, offerId and prdType are kept in fields so the purchase callback can report them
        // after the flow returns.
        buyType = viewOffer.type;
        offerId = buyOfferId;
        prdType = "Followers";
        // useGsa only picks which id starts the purchase, offerIdForGP or offer_id. paymentRequest
        // and offerId always carry offer_id.
        if (useGsa) {
            startPurchase(viewOffer.offerIdForGP, "OFFER_TYPE_VIEWS", viewOffer.iap);
        } else {
            startPurchase(buyOfferId, "OFFER_TYPE_VIEWS", viewOffer.iap);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCoinBuyClick(FeedTask.Media media, ViewOffer offer, View v) {
        buyPopup.dismiss();
        buyPresenter.buyViews(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                showSuccessDialog(1);
                EventBus.getDefault().post("startToReqUserInfo");
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(category, media));
                try {
                    JSONObject props = new JSONObject();
                    props.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                    props.put("deviceId", DeviceUtil.getDeviceId(AppContext.Companion.get()));
                    props.put("prd_type", "Followers");
                    props.put("buy_type", offer.type);
                    props.put("offer_id", offer.offer_id);
                    props.put("buy_result", "coin_buy_success");
                    AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS, props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String msg) {
                showBuyFailPopup();
            }

            @Override
            public void OnDisposable(b disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        }, offer.offer_id, "tiktok_app", category, media, !AccountUtils.INSTANCE.isGuestMode() ? tikTokSession.getUserInfo().getUser().getId() : "", couponId);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onClosePopupClick(View v) {
        if (languagePopup != null)
            languagePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void reportLoginFail(String tag, String subTag) {
        // Only these sub-tags are reported as LOGIN_FAIL_OTHER; any other value, including null,
        // goes to LOGIN_FAIL. Calling equals on the literal keeps a null subTag from throwing.
        if ("user_info_empty".equals(subTag) ||
                "object_empty".equals(subTag) ||
                "element_empty".equals(subTag) ||
                "request_fail".equals(subTag) ||
                "no_this_user".equals(subTag)) {
            try {
                JSONObject props = new JSONObject();
                // getResources needs the fragment to be attached, so the country code is added
                // only when a context exists.
                if (getContext() != null)
                    props.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                props.put("page_url_parameter", "title=followers_page");
                props.put("page_url", "followers_page");
                props.put("deviceId", DeviceUtil.getDeviceId(AppContext.Companion.get()));
                props.put("result", "LOGIN_FAIL_OTHER");
                props.put("username", tag);
                props.put("fail_reason", subTag);
                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_FAIL_OTHER, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject props = new JSONObject();
                if (getContext() != null)
                    props.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                props.put("page_url_parameter", "title=followers_page");
                props.put("page_url", "followers_page");
                props.put("deviceId", DeviceUtil.getDeviceId(AppContext.Companion.get()));
                props.put("result", "LOGIN_FAIL");
                props.put("username", tag);
                props.put("fail_reason", subTag);
                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_FAIL, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportGooglePayCallback(String offerIdForGp, String type, String iap) {

        RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                // The pending payment is cleared only after the server confirms the callback, so a
                // failed callback leaves it stored.
                AppConfigHolder.appCore.getInstance().setPendingPayment(null);
                EventBus.getDefault().post("startToReqUserInfo");
                try {
                    JSONObject props = new JSONObject();
                    props.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                    props.put("deviceId", DeviceUtil.getDeviceId(AppContext.Companion.get()));
                    props.put("prd_type", prdType);
                    props.put("buy_type", buyType);
                    props.put("offer_id", offerId);
                    props.put("offerIdForGp", offerIdForGp);
                    props.put("buy_result", "SUCCESS");
                    if (limitOffer != null)
                        props.put("income", Double.valueOf(limitOffer.getIap().replace("$", "")));
                    AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS, props);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // CALLBACK_END is recorded with a false error flag and code 0 on success, and with
                // true and -1000 on the final failure.
                PayCallbackTracker.INSTANCE.track(EventName.CALLBACK_END, offerId, false, 0, null);
                PurchaseAttribution.INSTANCE.report(type, iap, offerIdForGp, mContext);
                RevenueTracker.INSTANCE.report(iap, type, offerIdForGp);

                showBindEmailDialog(3);
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(category, media));
            }

            @Override
            public void OnFail(String msg) {
                // Retry the callback once before reporting the failure
                if (payRetryCount < 1) {
                    // With payRetryCount starting at 0, the first failure sends the same
                    // paymentRequest again. The counter is only incremented here, so any later
                    // failure on this instance goes straight to the order popup.
                    payRetryCount++;
                    reportGooglePayCallback(offerIdForGp, type, iap);
                } else {
                    showOrderPopup();

                    PayCallbackTracker.INSTANCE.track(EventName.CALLBACK_END, offerId, true, -1000, msg);
                }
            }

            @Override
            public void OnDisposable(b disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        }, paymentRequest);

    }
}
