/*
 * Runs the home screen that shows the signed-in account, builds product tabs from AppSettings, and
 * drives several purchase flows in reply to many EventBus events. Offer clicks from child tabs
 * arrive as ItemClickNewEvent and go through purchaseOffer, either to a free-views request or to
 * showOfferPopup. That popup's buy button either spends coins through OrderRepository or fills the
 * shared paymentRequest and calls launchPurchase. handlePaymentResult later adds the store
 * receipt, and reportGooglePayCallback sends it to the server. A name typed into etUserName starts
 * a TikTokAppNew login guarded by a ten-second CountDownTimer, and bus registration lasts from
 * onStart to onDestroy.
 */
package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.JobIntentService;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanravio.common.CommonGlobals;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.common.utils.EmailUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CouponInfo;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.InsUserInfo;
import com.lanravio.service.data.bean.reponse.LowLimitOffer;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.data.bean.request.BuyViewRequest;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChooseCouponEvent;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.entity.MySkuDetails;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.ins.Ins4Requests;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.account.HelpCenterActivity;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.followers.FollowersHelper;
import com.lanravio.service.main.post.offer.OfferAdapter;
import com.lanravio.service.main.post.repository.OrderRepository;
import com.lanravio.service.main.store.CouponUseActivity;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.utils.AccountUtils;
import com.lanravio.service.utils.ClickUtils;
import com.lanravio.service.utils.ContactHelper;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.LogUtil;
import com.lanravio.service.utils.NativeAdHolder;
import com.lanravio.service.utils.PayCallbackTracker;
import com.lanravio.service.utils.PurchaseAttribution;
import com.lanravio.service.utils.RevenueTracker;
import com.lanravio.service.utils.SkipChecker;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.UrlOpener;
import com.lanravio.service.utils.analytics.AnalyticsTracker;
import com.lanravio.service.utils.analytics.EventName;
import com.lanravio.service.utils.analytics.TrackKeys;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.checkbox.SmoothCheckBox;
import com.lanravio.service.widget.flycotab.NewSlidingTabLayout;
import com.lanravio.service.widget.guide.GuideDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;
import com.youth.banner.Banner;

import io.reactivex.disposables.Disposable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search and offer screen. A user name typed into etUserName starts a login, and a time-limited
 * offer banner counts down to an expiry kept in SpUtils.
 *
 * Offers purchases and free views. It shows the offer popup and the free-views dialog with an ad
 * or a banner, finishes payment results, and reacts to coupon choices.
 */
public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.fq)
    LinearLayout chooseLanguage;
    @BindView(R.id.zq)
    ViewPager prdViewPager;
    @BindView(R.id.a96)
    TextView tvFollower;
    @BindView(R.id.a_j)
    TextView tvFollowing;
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
    /**
     * Level from the last settings given to initViews. coinChanged copies the settings' limit-time
     * offers into offers only while this is 0 and the new level is above 0, and then stores that
     * level. The copy therefore happens once for each move up from level 0.
     */
    private int lastLevel;
    /**
     * Last ItemClickNewEvent from a child tab. After a payment callback fails twice, the order
     * popup's button reopens the offer popup for this event's orderItem, together with
     * pendingOffers.
     */
    private ItemClickNewEvent clickEvent;
    /**
     * Activity-scoped OrderRepository, first assigned in initViews. Coin purchases and free-view
     * requests call it, so those paths need initViews to have run at least once.
     */
    private OrderRepository buyPresenter;
    /**
     * offerId, buyType and prdType are set when a store purchase starts, and
     * reportGooglePayCallback reads them back for its BUY_SUCCESS properties. category goes into
     * every BuySuccessEvent posted after a purchase.
     */
    private String currentOfferId, offerId, buyType, prdType, category;
    /**
     * User name from etUserName, trimmed and without one leading @. The login callbacks, both
     * fallback timers and showNoThisUserTip read it, and showNoThisUserTip clears it as soon as
     * its dialog is up.
     */
    private String username;
    /**
     * Request for the store purchase in progress, rebuilt each time a purchase starts.
     * handlePaymentResult adds the receipt data and signature, chooseCouponEvent sets its coupon
     * id, and reportGooglePayCallback sends it, including on the retry.
     */
    private PaymentRequest paymentRequest;
    /**
     * Offer that the open offer popup would buy. The upgrade and cancel buttons swap it between
     * the offer the popup opened with and nextOffer, and every price and description refresh reads
     * it.
     */
    private Offer currentOffer;
    /**
     * Next larger offer of the same kind, suggested as an upgrade. showOfferPopup resets it to
     * null and sets it only when the sorted list holds an entry after the current one.
     */
    private Offer nextOffer = null;
    /**
     * Offer last sent to purchase, copied from currentOffer when the buy button is pressed. When
     * the success and email dialogs close, a limit time of 0 or less makes them clear the pending
     * big sale and post needShowBigSale. Its iap also feeds the income property of the purchase
     * analytics.
     */
    private Offer limitOffer;
    /**
     * Drives the limit-offer banner countdown started in onViewCreated. hideLimitLayout and
     * onDestroyView cancel it and set it to null.
     */
    CountDownTimer limitCountDownTimer;
    CountDownTimer refreshTimer;
    /**
     * Countdown inside the low-limit dialog, cancelled when that dialog is dismissed and again in
     * onDestroyView.
     */
    private CountDownTimer pendingTimer;
    /**
     * minuteCountDown and clickTimer are cancelled and cleared whenever the offer popup is
     * dismissed.
     */
    private CountDownTimer minuteCountDown;
    private CountDownTimer offerCountDownTimer = null;
    private TabInfos tabInfo = null;
    /**
     * Amounts copied from the offer when the offer popup opens. chooseCouponEvent reads them in
     * the order follow, like, view, coin and uses the first positive one to show a percentage
     * coupon's bonus.
     */
    private int likeCount, viewCount, commentCount, followCount, coinCount;
    private String fromPage = "";
    private String pendingTag = "";
    /**
     * False while a name login is running. A login start sets it false. It turns true when the
     * login callback returns, when a timer has stored a profile from the typed name, or when the
     * user-not-found dialog is confirmed. The timers act only while it is false.
     */
    private boolean loginFinished = false;
    /**
     * Same-type single-item offers picked by purchaseOffer and sorted by OfferComparator, used to
     * find the upgrade offer. The constructor creates it, so it can be cleared without a null
     * check.
     */
    private List<Offer> pendingOffers;
    /**
     * Local copy of the settings' limit-time offers. UpdateLimitBannerPrice copies newer original
     * prices into its entries, and offerAdapter is notified whenever one is set.
     */
    private List<Offer> offers;
    /**
     * True while the order popup is up. refreshOrderState sets it, and resetOrderState clears it
     * from the popup's button and on its dismissal.
     */
    boolean isBuying = false;
    /**
     * Set true once a free-views request sent from the free-views dialog succeeds.
     */
    public boolean isLoading;
    /**
     * Saved videos read from SpUtils key SP_USER_VIDEOS when a like or view offer popup opens, or
     * when its empty picker is tapped.
     */
    List<FeedTask.Media> mediaList;
    private FeedTask.Media media;
    private PopupWindow buyPopup;
    /**
     * Fallback timer for name logins. onCreateView builds the first one. Login callbacks cancel it
     * and set it to null, and the editor listener then builds a new one for the next attempt.
     */
    private CountDownTimer loginTimer;
    MediaAdapter adapter;
    private PopupWindow popupWindow;
    private PopupWindow buyFailPopup;
    private PopupWindow languagePopup;
    private PopupWindow tipPopup = null;
    /**
     * Stays true until the first non-null settings reach onSettingsLoaded, so the LiveData
     * observer calls initViews only once. initViews can still run again from onActivityCreated and
     * from the bus.
     */
    private boolean isSettingsPending = true;
    /**
     * Tags from the settings; when present, entry 0 becomes the purchase category. The field is
     * null until initViews runs, so handleOffer and the follow purchase path need initViews to
     * have run first.
     */
    private List<String> categories;
    private List<String> paymentTypes;
    /**
     * Created once and reused. showFreeViewsDialog replaces its content view on each call.
     */
    private Dialog buyViewsDialog = null;
    /**
     * Coupon picked for the open offer popup, or null. It is reset when the popup opens, set by
     * chooseCouponEvent, and passed to coin purchases and payment requests.
     */
    private Integer couponId = null;
    private AppSettingViewModel settingViewModel;
    TikTokSessionNew tikTokSession;
    TikTokAppNew tikTokApp;
    InstagramSession instagramSession;
    GuideDialog guideDialog;
    private OfferAdapter offerAdapter;
    private BottomSheetDialog bottomSheet;
    /**
     * Parallel to tabNames. Entry i of both lists comes from tab i of the settings' tab list, and
     * the pager adapter reads both by position.
     */
    private ArrayList<Fragment> tabFragments;
    private List<String> tabNames;
    /**
     * True only before the first tab build. Later builds first remove the pager's old child views
     * and then set the new adapter.
     */
    private boolean isFirstLoad = true;
    private int payRetryCount = 0;
    private ImageView floatImage = null;
    private PopupWindow orderPopup;
    private CountDownTimer clickTimer;
    /**
     * Dot in the help popup, set each time helpPop runs. HIDE_CONTACT_DOT hides it together with
     * msgDot.
     */
    private ImageView contactDot;

    public PostFragmentV6() {
        new OkHttpClient();
        // The lists are created here so initBuyTabs and purchaseOffer can clear them before any
        // settings arrive.
        pendingOffers = new ArrayList<>();
        tabFragments = new ArrayList<>();
        tabNames = new ArrayList<>();
    }

    /**
     * Rebuilds the product tabs from appSettings.tabInfoBean, and returns without change when the
     * settings, the pager or the tab list are missing or empty. Each tab becomes a FollowersHelper
     * page built from its name, API URL and index, and the tab strip gets the same names. The
     * selected page then comes from the saved last index, or else from the server's default index.
     */
    private void initBuyTabs(AppSettings appSettings) {
        if (null == appSettings) {
            return;
        }

        if ( prdViewPager == null) return;

        LogUtil.d("initBuyView", "initBuyView");

        // The settings' tab info replaces the copy read from AppConfigHolder in onCreateView.
        tabInfo = appSettings.tabInfoBean;

        if (tabInfo == null || tabInfo.getTabInfoList() == null || tabInfo.getTabInfoList().size() <= 0) return;

        // On rebuilds the old page views are removed from the pager before the new adapter
        // arrives; the first build skips this.
        if (!isFirstLoad) {
            if (prdViewPager != null) {
                prdViewPager.removeAllViewsInLayout();
            }
        }

        if (isFirstLoad) isFirstLoad = false;


        // Both lists are cleared and refilled together, so names and fragments keep matching
        // positions.
        tabNames.clear();
        tabFragments.clear();
        List<TabInfos.Tab> tabs = tabInfo.getTabInfoList();
        for (int i = 0; i < tabs.size(); i++) {
            String s = tabs.get(i).getName();
            String apiUrl = tabs.get(i).getApiUrl();
            tabNames.add(s);
            tabFragments.add(FollowersHelper.newInstance(s, apiUrl, i));
        }
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown page reach the resumed state,
        // while pages kept offscreen stay merely started.
        prdViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames.get(position);
            }

            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so a
            // rebuilt tab list replaces the old pages instead of reusing them.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });

        if (prdViewPager != null && prdViewPager.getAdapter() != null)
            prdViewPager.getAdapter().notifyDataSetChanged();

        // Keeps every tab loaded: with 4 tabs the limit is 3. With one tab the value is 0, which
        // ViewPager raises to its minimum of 1.
        if (prdViewPager != null) prdViewPager.setOffscreenPageLimit(tabFragments.size() - 1);

        // The tab strip receives the names as an array and is redrawn before a page is selected.
        tabLayout.setViewPager(prdViewPager, tabNames.toArray(new String[tabNames.size()]));

        tabLayout.notifyDataSetChanged();

        if (prdViewPager == null || prdViewPager.getAdapter() == null || tabInfo == null) return;

        // Restore the last selected tab when configured, otherwise use the server default
        if (AppConfigHolder.Companion.getInstance().isKeepLastTab()) {
            // The saved index is used only when it is below the page count. With 3 pages, a saved
            // 5 leaves the current page as it is.
            int lastindex = AppConfigHolder.Companion.getInstance().getLastTabIndex();
            if (lastindex < prdViewPager.getAdapter().getCount()) {
                prdViewPager.setCurrentItem(lastindex);
                tabLayout.setCurrentTabUpdate(lastindex);
                tabLayout.updateTabStyles();
            }
        } else {
            // The server's default index gets the same upper-bound check before it is applied to
            // both the pager and the tab strip.
            if (tabInfo.getDefaultIndex() < prdViewPager.getAdapter().getCount()) {
                prdViewPager.setCurrentItem(tabInfo.getDefaultIndex());
                tabLayout.setCurrentTabUpdate(tabInfo.getDefaultIndex());
                tabLayout.updateTabStyles();
            }
        }


    }

    /**
     * True when only coins are bought. buyCoin 100 with every other amount 0 gives true; buyCoin
     * 100 with buyLike 5 gives false.
     */
    private boolean isCoinOnlyOffer(Offer offer) {
        return offer.getBuyCoin() > 0 && offer.getBuyFollow() <= 0 && offer.getBuyComment() <= 0 && offer.getBuyLike() <= 0 && offer.getBuyView() <= 0;
    }

    /**
     * && binds tighter than ||, so a type counts as follow when it has neither like nor view and
     * is not iap_limit_package, or when it contains subscribe. iap_follow gives true, iap_like
     * gives false, and iap_subscribe_like gives true. The type must be non-null.
     */
    private boolean isFollowOfferType(String offerType) {
        return !offerType.contains("like") && !offerType.contains("view") && !offerType.equals("iap_limit_package") || offerType.contains("subscribe");
    }

    /**
     * Called by the settings LiveData observer registered in onCreateView; isSettingsPending
     * limits it to the first non-null value.
     */
    private void onSettingsLoaded(AppSettings settings) {
        if (settings != null && isSettingsPending) {
            isSettingsPending = false;
            initViews(settings);
        }
    }

    /**
     * Click on the limit-offer banner. Without a login it opens the login flow. Otherwise it
     * passes the configured view offer to handleOffer with the flag true, which makes
     * onViewOfferClick buy by the offer's offerIdForGP.
     */
    @SensorsDataInstrumented
    private void onBuyClick(View v) {
        if (!isLogin()) {
            toLogin();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        handleOffer(AppConfigHolder.Companion.getInstance().getViewOffer(), true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Back button of the popup built by showOfferPopup(ViewOffer, ...), which sets buyPopup before
     * this listener can fire.
     */
    @SensorsDataInstrumented
    private void onCloseWindowClick(View v) {
        buyPopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Buy button for a ViewOffer of type iap. The request and tracking fields are set before
     * launchPurchase, so handlePaymentResult and reportGooglePayCallback find them later. useGsa
     * is the isVideo flag given to the popup, and it picks offerIdForGP over offer_id as the
     * purchase id.
     */
    @SensorsDataInstrumented
    private void onViewOfferClick(ViewOffer viewOffer, FeedTask.Media media, boolean useGsa, View v) {
        BuyViewRequest request = new BuyViewRequest(viewOffer.offer_id, "tiktok_app", "TikTok_Popular", media, pendingTag);
        paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(getContext(), "PAY_ENV"), viewOffer.offer_id, request);
        String buyOfferId = viewOffer.offer_id;
        buyType = viewOffer.type;
        offerId = buyOfferId;
        prdType = "Followers";
        if (useGsa) {
            launchPurchase(viewOffer.offerIdForGP, "OFFER_TYPE_VIEWS", viewOffer.iap);
        } else {
            launchPurchase(buyOfferId, "OFFER_TYPE_VIEWS", viewOffer.iap);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Coin purchase of a ViewOffer: it closes the popup, then spends coins. The user id is the
     * TikTok session id outside no-login mode and empty inside it. Success shows success dialog
     * type 1, posts the refresh events and tracks coin_buy_success; failure shows the buy-fail
     * popup.
     */
    @SensorsDataInstrumented
    private void onCoinBuyClick(FeedTask.Media media, ViewOffer offer, View v) {
        buyPopup.dismiss();
        buyPresenter.buyWithCoins(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                showSuccessDialog(1);
                EventBus.getDefault().post("startToReqUserInfo");
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(category, media));
                try {
                    JSONObject props = new JSONObject();
                    props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(AppContext.instance.getContext().getResources()));
                    props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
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
            public void OnDisposable(Disposable disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        }, offer.offer_id, "tiktok_app", category, media, !AccountUtils.INSTANCE.isNoLoginMode() ? tikTokSession.getUserInfo().getUser().getId() : "", couponId);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onClosePopupClick(View v) {
        if (languagePopup != null)
            languagePopup.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void reportLoginFail(String username, String failReason) {
        // Only these reasons are reported as LOGIN_FAIL_OTHER; any other value, including null,
        // goes to LOGIN_FAIL. Calling equals on the literal keeps a null failReason from throwing.
        if ("user_info_empty".equals(failReason) ||
                "object_empty".equals(failReason) ||
                "element_empty".equals(failReason) ||
                "request_fail".equals(failReason) ||
                "no_this_user".equals(failReason)) {
            // Both branches build the same properties and differ only in the result value and the
            // event name.
            try {
                JSONObject props = new JSONObject();
                // The country code is added only while a context is attached, because getResources
                // needs one.
                if (getContext() != null)
                    props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                props.put("page_url_parameter", "title=followers_page");
                props.put("page_url", "followers_page");
                props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                props.put("result", "LOGIN_FAIL_OTHER");
                props.put("username", username);
                props.put("fail_reason", failReason);
                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_FAIL_OTHER, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject props = new JSONObject();
                if (getContext() != null)
                    props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                props.put("page_url_parameter", "title=followers_page");
                props.put("page_url", "followers_page");
                props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                props.put("result", "LOGIN_FAIL");
                props.put("username", username);
                props.put("fail_reason", failReason);
                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_FAIL, props);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends paymentRequest, which handlePaymentResult has filled with the receipt, to the server.
     * On success it clears the pending payment and refreshes user info. It then reports purchase
     * analytics, attribution and revenue, opens the bind-email dialog and posts the buy events.
     * The three arguments go only to these reports and to the retry call.
     */
    private void reportGooglePayCallback(String offerIdForGp, String type, String iap) {

        RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {
            @Override
            public void OnSuccess(BaseBean<String> response) {
                AppConfigHolder.Companion.getInstance().setPendingPayment(null);
                EventBus.getDefault().post("startToReqUserInfo");
                try {
                    JSONObject props = new JSONObject();
                    props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                    props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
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

                // The callback end is tracked after the analytics block, whether that block
                // succeeded or not.
                PayCallbackTracker.INSTANCE.track(EventName.CALLBACK_END, offerId, false, 0, null);
                PurchaseAttribution.INSTANCE.report(type, iap, offerIdForGp, mContext);
                RevenueTracker.INSTANCE.report(iap, type, offerIdForGp);

                // Type 3: if an email is already bound, this opens the success dialog instead of
                // asking for one.
                showBindEmailDialog(3);
                EventBus.getDefault().post("buyViews");
                EventBus.getDefault().post(new BuySuccessEvent(category, media));
            }

            @Override
            public void OnFail(String msg) {
                // Retry the callback once before reporting the failure
                if (payRetryCount < 1) {
                    // With payRetryCount starting at 0, the first failure sends the same
                    // paymentRequest again. handlePaymentResult resets the counter for each paid
                    // result, so a later failure of the same one goes straight to the order popup.
                    payRetryCount++;
                    reportGooglePayCallback(offerIdForGp, type, iap);
                } else {
                    // After the retry also fails, the order popup opens and the callback end is
                    // tracked as failed, with the server message.
                    showOrderPopup();

                    PayCallbackTracker.INSTANCE.track(EventName.CALLBACK_END, offerId, true, -1000, msg);
                }
            }

            @Override
            public void OnDisposable(Disposable disposable) {

            }

            @Override
            public void OnCompleted() {

            }
        }, paymentRequest);

    }

  /**
   * Orders offers by the first amount of o1 that is above 0, checked as follow, like, view,
   * comment, so a filtered list of one kind sorts ascending. Follow 100 against 500 gives -400. A
   * null on either side, or an o1 with none of these amounts, counts as equal.
   */
  static class OfferComparator implements Comparator<Offer> {

    @Override
    public int compare(Offer o1, Offer o2) {
      if (o1 != null && o2 != null) {
        if (o1.getBuyFollow() > 0) {
          return o1.getBuyFollow() - o2.getBuyFollow();
        } else if (o1.getBuyLike() > 0) {
          return o1.getBuyLike() - o2.getBuyLike();
        } else if (o1.getBuyView() > 0) {
          return o1.getBuyView() - o2.getBuyView();
        } else if (o1.getBuyComment() > 0) {
          return o1.getBuyComment() - o2.getBuyComment();
        }
        return 0;
      } else {
        return 0;
      }
    }
  }

  /**
   * Fills the description views for currentOffer. The bonus is amount × (100 − vipDisCount) / 100
   * in integer maths: buyFollow 200 with vipDisCount 80 gives 40, shown as 240, and vipDisCount
   * 100 or more gives no bonus. Without an original price only the template's second sentence is
   * used; with one, the whole template gets that price as c1. Unknown types show the fallback pair
   * of strings.
   */
  private void applyOfferPriceText(
      TextView tvPrice, TextView tvPriceReal, TextView tv_free_tips, String offerType) {
    // Only the main line is visible at first; the fallback case reveals the second line.
    tvPrice.setVisibility(View.VISIBLE);
    tvPriceReal.setVisibility(View.GONE);
    // num is the original price, which replaces iap in the text whenever it is present.
    String num = currentOffer.getOriginalPrice();
    String usd = currentOffer.getIap();
    if (num == null || num.isEmpty()) {
      int vipDiscount = 100 - currentOffer.getVipDisCount();
      int freeFollow = currentOffer.getBuyFollow() * vipDiscount / 100;
      int freeLike = currentOffer.getBuyLike() * vipDiscount / 100;
      int freeView = currentOffer.getBuyView() * vipDiscount / 100;
      // A vipDisCount above 100 would make the bonuses negative, so they are forced to 0.
      if (vipDiscount <= 0) freeFollow = freeLike = freeView = 0;
      switch (offerType) {
        case "iap_like":
          tvPrice.setText(
              fillTemplateOne(
                  getString(R.string.jr), currentOffer.getBuyLike() + freeLike));
          break;
        case "iap_package_follow_like_view":
          tvPrice.setText(
              fillTemplateThree(
                  getString(R.string.jt), currentOffer.getBuyFollow() + freeFollow,
                  currentOffer.getBuyLike() + freeLike, currentOffer.getBuyView() + freeView));
          break;
        case "iap_package_like_view":
          tvPrice.setText(
              fillTemplateTwo(getString(R.string.ju), currentOffer.getBuyLike() + freeLike,
                  currentOffer.getBuyView() + freeView));
          break;
        case "iap_package_follow_like":
          tvPrice.setText(
              fillTemplateTwo(
                  getString(R.string.js), currentOffer.getBuyFollow() + freeFollow,
                  currentOffer.getBuyLike() + freeLike));
          break;
        case "iap_follow":
          tvPrice.setText(
              fillTemplateOne(
                  getString(R.string.jp), currentOffer.getBuyFollow() + freeFollow));
          break;
        case "iap_view":
          tvPrice.setText(
              fillTemplateOne(getString(R.string.k2), currentOffer.getBuyView() + freeView));
          break;
        default:
          tvPrice.setText(getString(R.string.ck));
          tvPriceReal.setText(getString(R.string.cl));
          tvPriceReal.setVisibility(View.VISIBLE);
          break;
      }
    } else {
      int vipDiscount = 100 - currentOffer.getVipDisCount();
      int freeFollow = currentOffer.getBuyFollow() * vipDiscount / 100;
      int freeLike = currentOffer.getBuyLike() * vipDiscount / 100;
      int freeView = currentOffer.getBuyView() * vipDiscount / 100;
      if (vipDiscount <= 0) freeFollow = freeLike = freeView = 0;
      // the price template holds the placeholders c1..c4: price first, then the amounts
      switch (offerType) {
        case "iap_like":
          tvPrice.setText(
              getString(R.string.jr)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyLike() + freeLike)));
          break;
        case "iap_package_follow_like_view":
          tvPrice.setText(
              getString(R.string.jt)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow))
                  .replace("c3", String.valueOf(currentOffer.getBuyLike() + freeLike))
                  .replace("c4", String.valueOf(currentOffer.getBuyView() + freeView)));
          break;
        case "iap_package_like_view":
          tvPrice.setText(
              getString(R.string.ju)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyLike() + freeLike))
                  .replace("c3", String.valueOf(currentOffer.getBuyView() + freeView)));
          break;
        case "iap_package_follow_like":
          tvPrice.setText(
              getString(R.string.js)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow))
                  .replace("c3", String.valueOf(currentOffer.getBuyLike() + freeLike)));
          break;
        case "iap_follow":
          tvPrice.setText(
              getString(R.string.jp)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow)));
          break;
        case "iap_view":
          tvPrice.setText(
              getString(R.string.k2)
                  .replace("c1", String.valueOf(num))
                  .replace("c2", String.valueOf(currentOffer.getBuyView() + freeView)));
          break;
        default:
          tvPrice.setText(getString(R.string.ck));
          tvPriceReal.setText(getString(R.string.cl));
          tvPriceReal.setVisibility(View.VISIBLE);
          break;
      }
    }
    // Subscription types add a tip built from the original price, or from iap when there is none;
    // other types hide the tip.
    if (offerType.contains("subscribe")) {
      tv_free_tips.setVisibility(View.VISIBLE);
      if (num != null && !num.isEmpty()) {
        tv_free_tips.setText(getString(R.string.oq, num));
      } else {
        tv_free_tips.setText(getString(R.string.oq, usd));
      }
    } else {
      tv_free_tips.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the full-screen order popup, building it once and then reusing it. It is focusable and
   * ignores outside touches, so only its button closes it. That button clears isBuying and reopens
   * the offer popup for the last clicked item.
   */
  private void showOrderPopup() {
    if (orderPopup == null) {
      View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ay, null);
      orderPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      orderPopup.setOutsideTouchable(false);
      orderPopup.setClippingEnabled(false);
      contentView.setBackgroundDrawable(null);
      contentView.findViewById(R.id.za).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            resetOrderState();
            if (orderPopup != null) {
                orderPopup.dismiss();
            }
            if (clickEvent != null && clickEvent.orderItem != null) {
              // An item without a type is not reopened, which matches purchaseOffer's rule.
              if (clickEvent.orderItem.getType() == null) return;
              showOfferPopup(clickEvent.orderItem, pendingOffers);
            }
        }
      });
    }

    // The dismiss listener is set again on every call, and it also clears isBuying.
    orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        resetOrderState();
      }
    });
    // A popup that is already showing is left alone, so repeated callback failures do not stack
    // it.
    if (orderPopup.isShowing()) return;
    refreshOrderState();
    orderPopup.showAtLocation(tvLike, Gravity.CENTER, 0, 0);
  }

  /** The order popup stands for a purchase still being processed. */
  private void refreshOrderState() {
    isBuying = true;
  }

  private void resetOrderState() {
    isBuying = false;
  }

  /**
   * Sends a clicked offer down its path. When list has entries, pendingOffers is refilled with the
   * single-item IAP offers of the same type, or with plain iap_subscribe offers, sorted ascending.
   * An empty or null list leaves the previous entries. Paid offers then pass a coin balance check
   * and open the offer popup, while free offers are claimed at once for the signed-in account.
   */
  private void purchaseOffer(Offer offer, List<Offer> list) {
    if (offer == null) return;
    if (list != null && list.size() > 0) {
      if (this.pendingOffers == null) {
        this.pendingOffers = new ArrayList<>();
      }
      this.pendingOffers.clear();
      // keep the plain single-item IAP offers of the same type, or the non-package subscription
      for (Offer o1 : list) {
        if (o1 == null || o1.getType() == null) {
          continue;
        }
        if (offer == null || offer.getType() == null) {
          continue;
        }
        if (!offer.getType().equals(o1.getType())) {
          continue;
        }
        // Example: for an iap_follow offer, list entries iap_follow 500 and iap_follow 100 are
        // kept and sorted to 100, 500, while iap_package_follow_like and iap_like entries are
        // dropped.
        if (o1.getType().contains("iap") && !o1.getType().contains("package")
            && !o1.getType().contains("subscribe") && !o1.getType().contains("limit")
            && !o1.getType().contains("free")) {
          pendingOffers.add(o1);
        } else if (o1.getType().equals("iap_subscribe") && !o1.getOfferId().contains("package")) {
          pendingOffers.add(o1);
        }
      }
      if (pendingOffers != null && pendingOffers.size() > 0) {
        Collections.sort(pendingOffers, new OfferComparator());
      }
    }

    User mUser = AppConfigHolder.Companion.getInstance().getUser();

    // Paid offers only; free ones are flagged free or have the type string free.
    if (!offer.isFree() && !"free".equals(offer.getType())) {
      if (offer.getType() != null && offer.getType().startsWith("coin_")) {
        // The balance is checked only once the settings view model exists; before that, coin
        // offers pass through.
        if (settingViewModel != null && settingViewModel.getAppSettings() != null) {
          try {
            // Both the cached user's coins and the number on screen must cover the price. 300
            // coins against a cost of 500 fails at the first check.
            if (mUser != null && offer.getCoin() > mUser.coins) {
              showBuyFailPopup();
              return;
            } else {
              // Otherwise the displayed balance is checked too, with commas stripped, so 1,250
              // parses as 1250. A parse failure lands in the catch below and is treated as a
              // failed purchase.
              if (offer.getCoin() > Integer.valueOf(coinNum.getText().toString().trim().replaceAll(
                  ",", ""))) {
                showBuyFailPopup();
                return;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            showBuyFailPopup();
            return;
          }
        }
      }
      // Only an offer with a type opens the popup.
      if (offer.getType() == null) return;
      showOfferPopup(offer, pendingOffers);
      return;
    }

    // Free claim: the target is the Instagram account in no-login mode and the TikTok account
    // otherwise, with a like count of 0.
    final FeedTask.Media media = new FeedTask.Media();
    if (AccountUtils.INSTANCE.isNoLoginMode()) {
      media.setId(instagramSession.getCurrentInsName());
      media.setPicture(instagramSession.getCurrentInsUserIcon());
      media.setUser_id(instagramSession.getCurrentInsId());
      media.setUser_name(instagramSession.getCurrentInsUserName());
      media.setFollowerCount(String.valueOf(instagramSession.getCurrentInsUser().getFollower_count()));
      media.setLikeCount("0");
    } else {
      media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
      media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
      media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
      media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
      media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
      media.setLikeCount("0");
    }

    // The id sent is the Instagram id in no-login mode and the TikTok user id otherwise. The
    // platform string follows the same split.
    buyPresenter.requestFreeViews(new Observer<BaseBean<String>>() {
      @Override
      public void OnDisposable(Disposable disposable) {
      }

      @Override
      public void OnSuccess(BaseBean<String> bean) {
        // On success the free claim is marked done, and the cached settings stop calling the user
        // new and are refreshed. Success dialog type 0 then opens and the update events are
        // posted.
        AppState.freeClaimed = true;
        AppConfigHolder.Companion.getInstance().getAppSettings().user.is_new = false;
        settingViewModel.refreshAppSetting();
        showSuccessDialog(0);
        EventBus.getDefault().post("startToReqUserInfo");
        EventBus.getDefault().post("freeViewsSuccess");
        EventBus.getDefault().post("buyViews");
        EventBus.getDefault().post(new BuySuccessEvent("TikTok_Popular", media));
        // After getAccountUpdateDelay seconds (3 gives 3000 ms), accountUP is posted with
        // AppState.randomDelay set between 5 and 10, because nextInt(6) yields 0 to 5.
        TaskExecutor.INSTANCE.runOnMainDelayed(new Runnable() {
          @Override
          public void run() {
            AppState.randomDelay = new Random().nextInt(6) + 5;
            EventBus.getDefault().post("accountUP");
          }
        }, AppConfigHolder.Companion.getInstance().getAccountUpdateDelay() * 1000);

        try {
              // A running guide is finished, and any error from it is only printed.
              if (guideDialog != null) {
                  guideDialog.finishGuide();
              }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Analytics run in the background, and the username is added only when the TikTok session
        // has a user.
        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jso = new JSONObject();
              jso.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
              jso.put("deviceId", DeviceUtil.getDeviceId(getContext()));
              jso.put("result", "SUCCESS");
              if (tikTokSession != null
                  && tikTokSession.getUserInfo() != null
                  && tikTokSession.getUserInfo().getUser() != null) {
                jso.put("username", tikTokSession.getUserInfo().getUser().getUniqueId());
              }
              AnalyticsTracker.Companion.getInstance().track(EventName.GET_FREE, jso);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }

      @Override
      public void OnFail(String msg) {
        // A failed claim is only tracked; nothing is shown to the user.
        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
          @Override
          public void run() {
            try {
              JSONObject jso = new JSONObject();
              jso.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
              jso.put("deviceId", DeviceUtil.getDeviceId(getContext()));
              jso.put("result", "FAIL");
              if (tikTokSession != null
                  && tikTokSession.getUserInfo() != null
                  && tikTokSession.getUserInfo().getUser() != null) {
                jso.put("username", tikTokSession.getUserInfo().getUser().getUniqueId());
              }
              AnalyticsTracker.Companion.getInstance().track(EventName.GET_FREE, jso);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }

      @Override
      public void OnCompleted() {
      }
    }, AccountUtils.INSTANCE.isNoLoginMode() ? "instagram_follow" : "tiktok_app",
        "TikTok_Popular", media,
        AccountUtils.INSTANCE.isNoLoginMode() ? instagramSession.getCurrentInsId() :
            tikTokSession.getUserInfo().getUser().getId());
  }

  /**
   * Success dialog without cancel, so only its button closes it. buyType 0 is the free claim, and
   * 1 or 3 are other purchases; the parameter hides the buyType field inside this method. Nothing
   * is shown when the fragment is detached.
   */
  private void showSuccessDialog(final int buyType) {

    if (getContext() == null) return;
    if (!isAdded()) return;

    final Dialog dialog = new Dialog(getContext());
    Window window = dialog.getWindow();
    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.h1, null);
    SimpleDraweeView sdv_gif = view.findViewById(R.id.et);

    view.findViewById(R.id.ed).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v) {
          if (dialog != null) {
            dialog.dismiss();
            // buyType 0 (the free claim) only closes the dialog. Other types clear the pending big
            // sale and post needShowBigSale once the limited offer's time has run out.
            if (buyType == 0) return;
            if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
              AppConfigHolder.Companion.getInstance().setBigSalePending(false);
              EventBus.getDefault().post("needShowBigSale");
            }
          }
      }
    });
    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    dialog.setCancelable(false);
    dialog.show();
  }

    /**
     * Builds and shows the purchase popup for one offer. It resets nextOffer and couponId and
     * copies the amounts for coupon maths. It then fills the upgrade suggestion, one row per
     * bought item, the discount badges, description text by type and, for like and view offers, a
     * picker of saved videos. The buy button routes to a store or coin purchase, and each call
     * makes a new PopupWindow stored in popupWindow.
     */
    private void showOfferPopup(final Offer offer, final List<Offer> offerList) {
        if (offer == null) {
            return;
        }
        nextOffer = null;
        couponId = null;

        // The category is fixed here; the follow path on the buy button replaces it with the first
        // settings tag.
        category = "TikTok_Popular";
        String offerType = offer.getType();
        followCount = offer.getBuyFollow();
        likeCount = offer.getBuyLike();
        viewCount = offer.getBuyView();
        coinCount = offer.getBuyCoin();
        commentCount = offer.getBuyComment();
        currentOffer = offer;

        View downUpView = LayoutInflater.from(getContext()).inflate(R.layout.hd, null);
        ImageView back = downUpView.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The checkbox is checked again on every tap, so it can never be unchecked.
        SmoothCheckBox scb = downUpView.findViewById(R.id.mo);
        scb.setChecked(true, true);
        scb.setOnClickListener(view -> {
            scb.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        final FrameLayout layout1 = downUpView.findViewById(R.id.n_);
        final RecyclerView gridView = downUpView.findViewById(R.id.a1n);
        final RelativeLayout layout = downUpView.findViewById(R.id.zc);
        final RelativeLayout layout2 = downUpView.findViewById(R.id.u6);
        layout2.setVisibility(View.GONE);

        final LinearLayout priceBack = downUpView.findViewById(R.id.ik);
        final TextView tvPriceOff = downUpView.findViewById(R.id.xi);

        final TextView tvPriceValue = downUpView.findViewById(R.id.a02);
        final ImageView ivCoinOne = downUpView.findViewById(R.id.gd);
        final TextView tvPriceOldValue = downUpView.findViewById(R.id.xm);
        final TextView tvDesOne = downUpView.findViewById(R.id.rd);
        final TextView tvDesTwo = downUpView.findViewById(R.id.rf);
        final TextView tvDesThree = downUpView.findViewById(R.id.ri);
        tvDesTwo.setVisibility(View.GONE);
        tvDesThree.setVisibility(View.GONE);
        final LinearLayout buyAndTip = downUpView.findViewById(R.id.ym);
        final TextView btnName = downUpView.findViewById(R.id.yn);
        final ImageView ivCoinTwo = downUpView.findViewById(R.id.qd);
        final RelativeLayout llFollowOne = downUpView.findViewById(R.id.ac5);
        final TextView tvTotalPosts = downUpView.findViewById(R.id.ac8);



        final RelativeLayout layoutNicecash = downUpView.findViewById(R.id.hj);
        final ImageView ivNicecushBuy = downUpView.findViewById(R.id.hg);
        final TextView tvNicecushTitle = downUpView.findViewById(R.id.hi);
        final TextView tvNicecushDes = downUpView.findViewById(R.id.hl);
        // The coupon row starts hidden. Its listener opens CouponUseActivity with the offer id and
        // any chosen coupon, and the choice comes back as a ChooseCouponEvent.
        layoutNicecash.setVisibility(View.GONE);

        layoutNicecash.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CouponUseActivity.class);
                intent.putExtra("offerId", currentOffer.getOfferId());
                if (couponId != null) {
                    intent.putExtra("couponId", couponId);
                }
                startActivity(intent);
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), "COUPON_CHOOSE");
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "CHOOSE");
                            jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            jsonObject.put("page_url", "buy_detail_page");
                            jsonObject.put("offer_id", currentOffer.getOfferId());
                            AnalyticsTracker.Companion.getInstance().track(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        final View upgradeDivider = downUpView.findViewById(R.id.c7);
        final RelativeLayout upgradeLayout = downUpView.findViewById(R.id.c6);
        final TextView tvUpgradeTitle = downUpView.findViewById(R.id.ca);
        final TextView tvUpgradeCount = downUpView.findViewById(R.id.c4);
        final TextView tvUpgradeUnit = downUpView.findViewById(R.id.cb);

        final LinearLayout btnAddUpgrade = downUpView.findViewById(R.id.c2);
        final TextView tvAddPrice = downUpView.findViewById(R.id.c3);

        final View addedDivider = downUpView.findViewById(R.id.t9);
        final LinearLayout addedLayout = downUpView.findViewById(R.id.by);
        final TextView tvAddedTitle = downUpView.findViewById(R.id.bw);
        final ImageView ivCancelUpgrade = downUpView.findViewById(R.id.f2);
        final TextView tvAddedCount = downUpView.findViewById(R.id.bx);
        final TextView tvAddedPrice = downUpView.findViewById(R.id.c0);
        final TextView tvAddedSubscribeTag = downUpView.findViewById(R.id.ac9);
        final TextView tvAddedOff = downUpView.findViewById(R.id.bz);
        final TextView tvAddedOldPrice = downUpView.findViewById(R.id.vr);
        final TextView tvPayPrice = downUpView.findViewById(R.id.a7t);
        final RelativeLayout btnBuy = downUpView.findViewById(R.id.eq);

        final TextView tvBuyLabel = downUpView.findViewById(R.id.a7s);
        if (null != getContext() && isAdded()) {
            // Subscriptions and one-time offers use different buy labels. The upgrade and cancel
            // buttons set this label again from currentOffer's own type.
            if (offerType.equals("iap_subscribe")) {
                tvBuyLabel.setText(getContext().getString(R.string.rl));
            } else {
                tvBuyLabel.setText(getContext().getString(R.string.px));
            }
        }

        final ConstraintLayout clAccountInfo = downUpView.findViewById(R.id.oz);
        final EditText user = downUpView.findViewById(R.id.w1);
        // The account field shows only in no-login mode, for follow-kind offers that buy more than
        // coins. The buy button then refuses an empty field.
        if (AccountUtils.INSTANCE.isNoLoginMode() && isFollowOfferType(offerType) && !isCoinOnlyOffer(offer)) {
            clAccountInfo.setVisibility(View.VISIBLE);
        } else {
            clAccountInfo.setVisibility(View.GONE);
        }

        final LinearLayout ll_off = downUpView.findViewById(R.id.abr);
        final TextView tv_vipOff = downUpView.findViewById(R.id.abt);
        final TextView tv_vipOff_total = downUpView.findViewById(R.id.abq);
        // A vipDisCount below 100 shows the extra discount, so 80 gives +20%off. Limit and
        // subscription types get a sentence with that percent; other types get a fixed string.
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
            // nextOffer is the entry after the one matching the current amount of the first kind
            // above 0. With sorted follows 100, 500, 1000 and a current 500, nextOffer is the 1000
            // offer, while a current 1000, the last entry, gives none. Matching is by amount, so
            // among equal amounts the first match wins.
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

        // Extra amount = next amount + next bonus − current amount − current bonus, where bonus =
        // amount × (100 − vipDisCount) / 100. Follows 100 and 500 at vipDisCount 80 give 500 + 100
        // − 100 − 20 = 480. Limit and subscription types have no bonuses, which gives 400.
        if (nextOffer != null) {
            int discount1 = 100 - offer.getVipDisCount();
            int discount2 = 100 - nextOffer.getVipDisCount();
            if (followCount > 0) {
                int currentBonus = followCount * discount1 / 100;
                int nextBonus = nextOffer.getBuyFollow() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    currentBonus = 0;
                    nextBonus = 0;
                }
                tvAddedTitle.setText("Hight-quality Followers");
                tvUpgradeTitle.setText("Get more followers");
                tvUpgradeUnit.setText(" followers");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyFollow() + nextBonus - offer.getBuyFollow() - currentBonus));
                tvAddedCount.setText("+" + (nextOffer.getBuyFollow() + nextBonus - offer.getBuyFollow() - currentBonus));
            } else if (likeCount > 0) {
                int currentBonus = likeCount * discount1 / 100;
                int nextBonus = nextOffer.getBuyLike() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    currentBonus = 0;
                    nextBonus = 0;
                }
                tvAddedTitle.setText("Hight-quality Likes");
                tvUpgradeTitle.setText("Get more likes");
                tvUpgradeUnit.setText(" likes");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyLike() + nextBonus - offer.getBuyLike() - currentBonus));
                tvAddedCount.setText("+" + (nextOffer.getBuyLike() + nextBonus - offer.getBuyLike() - currentBonus));
            } else if (viewCount > 0) {
                int currentBonus = viewCount * discount1 / 100;
                int nextBonus = nextOffer.getBuyView() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    currentBonus = 0;
                    nextBonus = 0;
                }
                tvAddedTitle.setText("Hight-quality Views");
                tvUpgradeTitle.setText("Get more views");
                tvUpgradeUnit.setText(" views");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyView() + nextBonus - offer.getBuyView() - currentBonus));
                tvAddedCount.setText("+" + (nextOffer.getBuyView() + nextBonus - offer.getBuyView() - currentBonus));
            } else if (commentCount > 0) {
                int currentBonus = commentCount * discount1 / 100;
                int nextBonus = nextOffer.getBuyComment() * discount2 / 100;
                if (offerType.contains("limit") || offerType.contains("subscribe")) {
                    currentBonus = 0;
                    nextBonus = 0;
                }
                tvAddedTitle.setText("Hight-quality Comments");
                tvUpgradeTitle.setText("Get more comments");
                tvUpgradeUnit.setText(" comments");
                tvUpgradeCount.setText(String.valueOf(nextOffer.getBuyComment() + nextBonus - offer.getBuyComment() - currentBonus));
                tvAddedCount.setText("+" + (nextOffer.getBuyComment() + nextBonus - offer.getBuyComment() - currentBonus));
            }
            if (nextOffer.getType() != null && nextOffer.getType().equals("iap_subscribe")) {
                tvAddedSubscribeTag.setVisibility(View.GONE);
            } else {
                tvAddedSubscribeTag.setVisibility(View.GONE);
            }
            // A next-offer discount below 100 shows its percent off, so 70 gives 30%off, with the
            // old price struck through when one is set.
            if (nextOffer.getDiscount() < 100) {
                tvAddedOff.setVisibility(View.VISIBLE);
                tvAddedOff.setText((100 - nextOffer.getDiscount()) + "%off");
                if (nextOffer.getOldPrice() != null && !nextOffer.getOldPrice().isEmpty()) {
                    tvAddedOldPrice.setVisibility(View.VISIBLE);
                    tvAddedOldPrice.setText(nextOffer.getOldPrice());
                    tvAddedOldPrice.setPaintFlags(tvAddedOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    tvAddedOldPrice.setVisibility(View.GONE);
                }
            } else {
                tvAddedOff.setVisibility(View.GONE);
                tvAddedOldPrice.setVisibility(View.GONE);
            }
            // The add-on price is the difference of the two prices. By default both iap strings
            // lose the dollar sign and are subtracted exactly, so $9.99 − $4.99 prints $5.00. When
            // store details list both ids with positive prices and the next one is higher,
            // micro-units are used instead: 9990000 − 4990000 gives 5.00 with the store's currency
            // symbol. Unparsable prices leave both texts unset.
            try {
                BigDecimal price2 = new BigDecimal(offer.getIap().replace("$", ""));
                BigDecimal price1 = new BigDecimal(nextOffer.getIap().replace("$", ""));
                if (AppConfigHolder.Companion.getInstance().getSkuDetails() != null && AppConfigHolder.Companion.getInstance().getSkuDetails().size() > 0) {
                    double price_gp2 = 0.00D, price_gp1 = 0.00D;
                    for (MySkuDetails skuDetails : AppConfigHolder.Companion.getInstance().getSkuDetails()) {
                        if (null != skuDetails && null != skuDetails.getPriceAmountMicros()) {
                            if (null != offer.getOfferIdForGP() && offer.getOfferIdForGP().equals(skuDetails.getSku())) {
                                price_gp2 = skuDetails.getPriceAmountMicros() / 1000000.0D;
                                // continue stops a detail that matched the current offer from also
                                // counting as the next offer's price.
                                continue;
                            }
                            if (null != nextOffer.getOfferIdForGP() && nextOffer.getOfferIdForGP().equals(skuDetails.getSku())) {
                                price_gp1 = skuDetails.getPriceAmountMicros() / 1000000.0D;
                            }
                        }
                    }
                    if (price_gp2 > 0D && price_gp1 > 0D && price_gp1 > price_gp2) {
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
            // Adding the upgrade makes nextOffer the offer to buy, and shows its original price as
            // the pay price, or else its iap. The descriptions are refilled using the type of the
            // offer the popup opened with.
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
                        if (currentOffer.getOriginalPrice() != null && !currentOffer.getOriginalPrice().isEmpty()) {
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
                                jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "GOODS_ADD_BTN_CLICK");
                                jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                jsonObject.put("offerId", currentOffer.getOfferId());
                                jsonObject.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                AnalyticsTracker.Companion.getInstance().track(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Cancel returns to the offer the popup opened with and shows the upgrade row again.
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
                                jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                                jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                jsonObject.put("offerId", currentOffer.getOfferId());
                                jsonObject.put("discount", currentOffer.getDiscount());
                                if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                    jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                                }
                                AnalyticsTracker.Companion.getInstance().track(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Runs the cancel listener once, so the popup opens with the base offer chosen. Each
            // time a popup with an upgrade opens, this also sends the cancel analytics and click
            // tracking.
            ivCancelUpgrade.performClick();
        } else {
            upgradeDivider.setVisibility(View.GONE);
            upgradeLayout.setVisibility(View.GONE);
            addedDivider.setVisibility(View.GONE);
            addedLayout.setVisibility(View.GONE);
        }

        // One row per positive amount, in the fixed order followers, likes, views, comments,
        // coins.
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

        // A discount of 0, or of 100 and above, hides the badge; 75 shows 25%off. The language
        // comes from SpUtils, en by default. ru hides the badge, and the pt, es, de and fr branch
        // sets the same text again.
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

        // iap_limit_coin shows two fixed lines and the money price, original price first, with the
        // coin icons hidden.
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
            // Money offers: with an original price the whole template is filled with it as c1;
            // otherwise only the template's second sentence is used. Limit types show the plain
            // amount, and plain types add the VIP bonus.
            tvDesOne.setVisibility(View.VISIBLE);
            tvDesTwo.setVisibility(View.GONE);

            String oldValue = currentOffer.getOriginalPrice();
            String value = currentOffer.getIap();
            ivCoinOne.setVisibility(View.GONE);
            ivCoinTwo.setVisibility(View.GONE);
            if (null != oldValue && !oldValue.isEmpty()) {
                tvPriceValue.setText(oldValue);
                String btnTip = "Pay " + oldValue;
                btnName.setText(btnTip);
                tvPayPrice.setText(oldValue);

                // Bonus example: 300 likes at vipDisCount 90 give a bonus of 30, shown as 330.
                int discount = 100 - currentOffer.getVipDisCount();
                int freeFollow = currentOffer.getBuyFollow() * discount / 100;
                int freeLike = currentOffer.getBuyLike() * discount / 100;
                int freeView = currentOffer.getBuyView() * discount / 100;
                if (discount <= 0) {
                    freeFollow = 0;
                    freeLike = 0;
                    freeView = 0;
                }

                switch (offerType) {
                    case "iap_follow":
                        tvDesOne.setText(getString(R.string.jp)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow)));
                        break;
                    case "iap_limit_follow":
                        tvDesOne.setText(getString(R.string.jp)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow())));
                        break;
                    case "iap_like":
                        tvDesOne.setText(getString(R.string.jr)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike() + freeLike)));
                        break;
                    case "iap_limit_like":
                        tvDesOne.setText(getString(R.string.jr)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike())));
                        break;
                    case "iap_view":
                        tvDesOne.setText(getString(R.string.k2)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyView() + freeView)));
                        break;
                    case "iap_limit_view":
                        tvDesOne.setText(getString(R.string.k2)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyView())));
                        break;
                    case "iap_subscribe_follow":
                        // Subscription templates take the price, the amount and the coins, and for
                        // likes also the post total, all without a bonus.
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
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike() + freeLike)));
                        break;
                    case "iap_package_like_view":
                        tvDesOne.setText(getString(R.string.ju)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyLike() + freeLike))
                                .replace("c3", String.valueOf(currentOffer.getBuyView() + freeView)));
                        break;
                    case "iap_package_follow_like_view":
                        tvDesOne.setText(getString(R.string.jt)
                                .replace("c1", oldValue)
                                .replace("c2", String.valueOf(currentOffer.getBuyFollow() + freeFollow))
                                .replace("c3", String.valueOf(currentOffer.getBuyLike() + freeLike))
                                .replace("c4", String.valueOf(currentOffer.getBuyView() + freeView)));
                        break;
                    default:
                        tvDesOne.setText(getString(R.string.ck));
                        tvDesTwo.setText(getString(R.string.cl));
                        tvDesTwo.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                tvPriceValue.setText(currentOffer.getIap());
                String btnTip = "Pay " + value;
                btnName.setText(btnTip);
                tvPayPrice.setText(value);

                int discount = 100 - currentOffer.getVipDisCount();
                int freeFollow = currentOffer.getBuyFollow() * discount / 100;
                int freeLike = currentOffer.getBuyLike() * discount / 100;
                int freeView = currentOffer.getBuyView() * discount / 100;
                if (discount <= 0) {
                    freeFollow = 0;
                    freeLike = 0;
                    freeView = 0;
                }

                switch (offerType) {
                    case "iap_follow":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jp), currentOffer.getBuyFollow() + freeFollow));
                        break;
                    case "iap_like":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jr), currentOffer.getBuyLike() + freeLike));
                        break;
                    case "iap_limit_follow":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jp), currentOffer.getBuyFollow()));
                        break;
                    case "iap_limit_like":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.jr), currentOffer.getBuyLike()));
                        break;
                    case "iap_view":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.k2), currentOffer.getBuyView() + freeView));
                        break;
                    case "iap_limit_view":
                        tvDesOne.setText(fillTemplateOne(getString(R.string.k2), currentOffer.getBuyView()));
                        break;
                    case "iap_package_follow_like":
                        tvDesOne.setText(fillTemplateTwo(getString(R.string.js), currentOffer.getBuyFollow() + freeFollow, currentOffer.getBuyLike() + freeLike));
                        break;
                    case "iap_package_like_view":
                        tvDesOne.setText(fillTemplateTwo(getString(R.string.ju), currentOffer.getBuyLike() + freeLike, currentOffer.getBuyView() + freeView));
                        break;
                    case "iap_package_follow_like_view":
                        tvDesOne.setText(fillTemplateThree(getString(R.string.jt), currentOffer.getBuyFollow() + freeFollow, currentOffer.getBuyLike() + freeLike, currentOffer.getBuyView() + freeView));
                        break;
                    // The subscription templates need exactly two sentences split on . or 。; any
                    // other count leaves tvDesOne unchanged. fillTemplateOne and its kin accept
                    // more than two.
                    case "iap_subscribe_follow": {
                        String des = getString(R.string.jy);
                        if (des.contains(".")) {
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

            // Subscription types also get the price tip from string oq, with the original price or
            // else iap.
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

        // Parsed as ((like or view) and not subscribe) or iap_limit_package. iap_like and
        // iap_limit_package get the video picker; iap_subscribe_like and iap_follow do not.
        if ((offerType.contains("like") || offerType.contains("view")) && !offerType.contains("subscribe") || "iap_limit_package".equals(offerType)) {
            layout1.setVisibility(View.VISIBLE);
            if (offerType.contains("subscribe")) {
                llFollowOne.setVisibility(View.GONE);
                tvTotalPosts.setText(currentOffer.getPostTotal() + " posts");
            } else {
                llFollowOne.setVisibility(View.GONE);
            }
            // A new adapter loads the saved video list each time the popup opens, and the buy
            // button reads its selected media.
            adapter = new MediaAdapter();
            mediaList = SpUtils.getList(getContext(), "SP_USER_VIDEOS", FeedTask.Media.class);
            adapter.setData(mediaList);
            gridView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            gridView.setHasFixedSize(true);
            gridView.setAdapter(adapter);

            // Tapping the picker area does something only while the adapter is empty. It reloads
            // the saved list and then shows either the list, with the first item selected, or the
            // empty view.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                        adapter.setSelectIndex(0);
                        adapter.notifyDataSetChanged();
                        gridView.scrollToPosition(0);
                    }
                }
            });
        } else {
            // llFollowOne is hidden on every branch; subscription like or view types also set the
            // post total text.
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

        // The type and the edit field are captured as finals for the buy listener.
        final String onclickType = offerType;
        final EditText editUser = user;
        btnBuy.setOnClickListener(new View.OnClickListener() {
            // Starts a store purchase for the selected video. It builds the tiktok_like request
            // with any coupon and launches subscription or like billing with offerIdForGP and iap.
            private void buyLike(FeedTask.Media media, String offerType) {
                if (null == tikTokApp || null == getContext()) {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, pendingTag);
                    paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
                    if (couponId != null) {
                        paymentRequest.setCouponId(couponId);
                    }
                    currentOfferId = currentOffer.getOfferId();
                    if (offerType.contains("subscribe")) {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                    } else {
                        launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_LIKE", currentOffer.getIap());
                    }
                } else {
                    BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media, pendingTag);
                    paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);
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

            // Coin purchase of currentOffer for the given media. The user id is empty in no-login
            // mode and the TikTok id otherwise. Success marks the first purchase done, shows
            // dialog type 1 and posts the refresh events.
            private void buyCoin(FeedTask.Media media) {
                if (null == tikTokApp || null == getContext()) {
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
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS, attributes);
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
                        public void OnDisposable(Disposable disposable) {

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
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS, attributes);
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
                        public void OnDisposable(Disposable disposable) {

                        }
                    }, currentOffer.getOfferId(), "tiktok_like", "TikTok_Popular", media,
                            AccountUtils.INSTANCE.isNoLoginMode() ? "" : tikTokSession.getUserInfo().getUser().getId(), couponId);
                }
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Outside no-login mode the TikTok session must hold user info; without it the tap
                // is only tracked.
                if (tikTokSession.getUserInfo() == null && !AccountUtils.INSTANCE.isNoLoginMode()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (currentOffer == null) return;
                if (AccountUtils.INSTANCE.isNoLoginMode() && isFollowOfferType(onclickType) && !isCoinOnlyOffer(offer)) {
                    if (null != editUser && null != editUser.getText() && null != user.getText().toString() && user.getText().toString().isEmpty()) {
                        ToastUtils.show(getString(R.string.am));
                        return;
                    }
                }

                // limitOffer and the balance and status before the buy are stored first, for the
                // checks that follow a success.
                limitOffer = currentOffer;
                AppConfigHolder.Companion.getInstance().setBalanceBeforeBuy(AppConfigHolder.Companion.getInstance().getBalance());
                AppConfigHolder.Companion.getInstance().setStatusBeforeBuy(AppConfigHolder.Companion.getInstance().getStatus());

                // Routing: iap_ follow-kind offers buy for the account, and iap_ like or view
                // offers buy for the picked video through buyLike. Other like or view offers spend
                // coins on the picked video, and every remaining type spends coins on the account.
                if (onclickType.startsWith("iap_")) {
                    if (isFollowOfferType(onclickType)) {
                        if (categories.isEmpty()) {
                            category = "TikTok_Popular";
                        } else {
                            category = categories.get(0);
                        }
                        // In no-login mode the target comes from the typed name, with an id from
                        // the current time and the Instagram icon when its cookie is present.
                        // Otherwise it is the TikTok profile.
                        FeedTask.Media media = new FeedTask.Media();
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
                        BuyViewRequest buyViewRequest = new BuyViewRequest(currentOffer.getOfferId(), "tiktok_app", "TikTok_Popular", media, pendingTag);
                        paymentRequest = new PaymentRequest(DeviceUtil.getMetaValue(getContext(), "PAY_ENV"), currentOffer.getOfferId(), buyViewRequest);

                        if (couponId != null) {
                            paymentRequest.setCouponId(couponId);
                        }
                        // These fields feed reportGooglePayCallback's analytics once the receipt
                        // arrives.
                        currentOfferId = currentOffer.getOfferId();
                        buyType = "iap";
                        offerId = currentOffer.getOfferId();
                        prdType = currentOffer.getType();

                        // Subscription types use the subscription billing type, and other follow
                        // offers use the views type.
                        if (onclickType.contains("subscribe")) {
                            launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_SUB", currentOffer.getIap());
                        } else {
                            launchPurchase(currentOffer.getOfferIdForGP(), "OFFER_TYPE_VIEWS", currentOffer.getIap());
                        }

                    } else {
                        category = "TikTok_Popular";
                        // A picked video is required, and the toast asks for one.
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
                        FeedTask.Media media = adapter.getSelectedMedia();
                        // The picked video gets the TikTok user id outside no-login mode, and a
                        // current-time id when it still has none. When its name is empty and an
                        // Instagram cookie exists, it gets the Instagram user name.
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

                        TaskExecutor.INSTANCE.runOnMain(() -> buyLike(media, onclickType));
                    }
                } else if (onclickType.contains("like") || onclickType.contains("view")) {
                    if (null == adapter || null == adapter.getSelectedMedia()) {
                        ToastUtils.show(getString(R.string.m1));
                        return;
                    }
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
                    // Remaining types are paid in coins for the account; currentUserId is the
                    // typed name in no-login mode and the TikTok id otherwise.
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
                                attributes.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                                attributes.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                attributes.put("prd_type", currentOffer.getType());
                                attributes.put("buy_type", "coin");
                                attributes.put("offer_id", currentOffer.getOfferId());
                                attributes.put("buy_result", "coin_buy_success");
                                AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS, attributes);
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
                        public void OnDisposable(Disposable disposable) {

                        }
                    }, currentOffer.getOfferId(), "tiktok_app", category, media, currentUserId, couponId);
                }

                // BUY analytics for every path that got past the checks, with income from iap when
                // it is set.
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(), currentOffer.getOfferId());
                            jsonObject.put(TrackKeys.INSTANCE.getActionKey(), "BUY");
                            jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            jsonObject.put("page_url", "buy_detail_page");
                            jsonObject.put("offer_id", currentOffer.getOfferId());
                            if (currentOffer.getIap() != null && !currentOffer.getIap().isEmpty()) {
                                jsonObject.put("income", Double.valueOf(currentOffer.getIap().replace("$", "")));
                            }
                            AnalyticsTracker.Companion.getInstance().track(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // true makes the popup focusable, so the username field can take input.
        popupWindow = new PopupWindow(downUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Outside touches close the popup. The background drawable is what older Android versions
        // need before a PopupWindow closes on outside touches, and ADJUST_PAN with
        // INPUT_METHOD_NEEDED keeps the keyboard over the username field.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismissal cancels the popup's timers and tears down the TikTokAppNew web view.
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

        // The open analytics send the offer's type and id once the popup shows.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
            TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                        jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                        jsonObject.put("page_url", "buy_detail_page");
                        jsonObject.put("type", currentOffer.getType());
                        jsonObject.put("offer_id", currentOffer.getOfferId());
                        AnalyticsTracker.Companion.getInstance().track(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** Whether an email has been bound on the server (stored when the binding succeeds). */
    private boolean isEmailBound() {
        return SpUtils.get(getContext(), "SP_IF_BIND_EMAIL", false);
    }

    /**
     * Asks for an email after a store purchase, or opens success dialog type 3 when one is already
     * bound. The field is prefilled with the stored email when the setting allows. A valid new
     * email is bound in the background, while the stored one is not sent again, and the dialog
     * closes either way. Invalid input shows a toast and keeps the dialog open.
     */
    private void showBindEmailDialog(int from) {
        if (isEmailBound()) {
            showSuccessDialog(3);
            return;
        }

        if (getContext() == null) {
            return;
        }
        // Full-screen dialog with a transparent window background.
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        View container = LayoutInflater.from(getContext()).inflate(R.layout.b0, null);
        SimpleDraweeView draweeView = container.findViewById(R.id.et);
        EditText etEmail = container.findViewById(R.id.k2);
        String email = SpUtils.getString(getContext(), "SP_USER_EMAIL", "");
        if (AppConfigHolder.Companion.getInstance().isEmailPrefillEnabled() && !TextUtils.isEmpty(email)) {
            // The cursor moves to the end of the prefilled text.
            etEmail.setText(email);
            etEmail.setSelection(etEmail.getText().length(), etEmail.getText().length());
        }
        container.findViewById(R.id.e6).setOnClickListener(new View.OnClickListener() {
            // Binds em on the server. Success stores it and the bound flag, then shows the
            // bind-success dialog on the main thread; failure runs only the big-sale check.
            private void bindEmail(String em) {
                RepositoryNewNew.getInstacne().bindEmail(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnSuccess(BaseBean<String> data) {
                        SpUtils.put(getContext(), "SP_USER_EMAIL", em);
                        SpUtils.put(getContext(), "SP_IF_BIND_EMAIL", true);
                        TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                showBindSuccessDialog();
                            }
                        });

                    }


                    @Override
                    public void OnFail(String msg) {
                        TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // As in the success dialogs, an expired limit offer clears the
                                // pending big sale and posts needShowBigSale.
                                if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
                                    AppConfigHolder.Companion.getInstance().setBigSalePending(false);
                                    EventBus.getDefault().post("needShowBigSale");

                                }
                            }
                        });
                    }

                    @Override
                    public void OnDisposable(Disposable d) {
                    }

                    @Override
                    public void OnCompleted() {
                    }
                }, em);
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A fast second tap is only tracked and ignored.
                if (ClickUtils.INSTANCE.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String em = etEmail.getText().toString();
                if (!TextUtils.isEmpty(em) && EmailUtils.isEmail(em)) {

                    // An email equal to the stored one skips the server call and goes straight to
                    // the big-sale check.
                    if (!em.equals(email)) {
                        TaskExecutor.INSTANCE.runInBackground(() -> {
                            bindEmail(em);
                        });
                    } else {
                        if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
                            AppConfigHolder.Companion.getInstance().setBigSalePending(false);
                            EventBus.getDefault().post("needShowBigSale");

                        }
                    }
                    dialog.dismiss();
                } else {
                    try {
                        ToastUtils.show(getString(R.string.d7));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The confirm analytics, with the typed email, are sent for every tap that is not
                // a fast repeat, whether the email was valid or not.
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject obj = new JSONObject();
                            obj.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            obj.put(TrackKeys.INSTANCE.getElementIdKey(), "BIND_EMAIL_CONFIRM");
                            obj.put(TrackKeys.INSTANCE.getActionKey(), "BIND_EMAIL");
                            obj.put("page_url", "post_page");
                            obj.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            obj.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            obj.put("email", em);

                            AnalyticsTracker.Companion.getInstance().track(obj);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();

    }

    /**
     * Confirmation after a successful bind. It cannot be cancelled, and its button closes it and
     * runs the big-sale check.
     */
    private void showBindSuccessDialog() {
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        View container = LayoutInflater.from(getContext()).inflate(R.layout.ax, null);
        container.findViewById(R.id.e6).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
                    AppConfigHolder.Companion.getInstance().setBigSalePending(false);
                    EventBus.getDefault().post("needShowBigSale");

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * languageNames and languageCodes are read as parallel arrays: the clicked position indexes
     * both, so they must keep the same length and order.
     */
    private void showLanguagePopup() {
        // A new popup is built on each call and replaces languagePopup.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.gq, null);
        languagePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final String[] languageNames = CountryCodeUtils.languageNames;
        final String[] languageCodes = CountryCodeUtils.languageCodes;
        ListView listView = popView.findViewById(R.id.uh);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.dc, R.id.a_a, languageNames);
        listView.setAdapter(adapter);
        languagePopup.setBackgroundDrawable(new BitmapDrawable());
        languagePopup.setClippingEnabled(false);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);
        languagePopup.setContentView(popView);
        // The popup drops below chooseLanguage, shifted 20 dp toward the start.
        PopupWindowCompat.showAsDropDown(languagePopup, chooseLanguage, -DimensionUtil.dpToPx(20), 0, Gravity.START);
        // Tapping the popup outside its list closes it.
        popView.setOnClickListener(view -> onClosePopupClick(view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getContext() == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // The chosen code is stored, applied to the app context and announced through
                // activity_reset before the restart.
                String languageCode = languageCodes[position];
                SpUtils.put(getContext(), "language", languageCode);
                CountryCodeUtils.language = languageCode;
                CountryCodeUtils.applyLanguage(AppContext.instance.getContext());

                if (languagePopup != null) {
                    languagePopup.dismiss();
                }
                EventBus.getDefault().post("activity_reset");
                // Restart from the splash screen so the new locale is applied everywhere
                Intent intent = new Intent(getContext(), SplashV2Activity.class);
                // The splash screen starts in a fresh task with reCreate true, and
                // overridePendingTransition(0, 0) removes the switch animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("reCreate", true);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(0, 0);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);

            }
        });
    }

    /**
     * Shows the account header. In no-login mode it uses the Instagram user when its cookie
     * exists, with media count under the like label; without a cookie it shows the login tip and
     * hides etUserName. Otherwise it uses the TikTok profile when logged in, or shows the tip with
     * etUserName visible. A logged-in account with missing info, or a detached fragment, leaves
     * the header unchanged.
     */
    private void refreshUserInfo() {

        if (AccountUtils.INSTANCE.isNoLoginMode()) {
            if (instagramSession.hasAccessCookie()) {
                InsUserInfo userInfo = instagramSession.getCurrentInsUser();
                if (userInfo != null && getActivity() != null && isAdded()) {
                    llLoginTip.setVisibility(View.GONE);
                    llLoginInfo.setVisibility(View.VISIBLE);
                    tvNickName.setVisibility(View.VISIBLE);
                    if (AppState.showUserCounts) {
                        userCountsLayout.setVisibility(View.VISIBLE);
                    } else {
                        userCountsLayout.setVisibility(View.GONE);
                    }
                    String name = userInfo.getUsername();
                    if (name == null) {
                        name = "";
                    }
                    // Names get one leading @: name becomes @name, @name stays as it is, and a
                    // null name shows just @.
                    if (!name.startsWith("@")) {
                        name = "@" + name;
                    }
                    tvNickName.setText(name);

                    tvFollower.setText(String.valueOf(userInfo.getFollower_count()));
                    tvLike.setText(String.valueOf(userInfo.getMedia_count()));
                    labelLike.setText(getString(R.string.mh));
                    tvFollowing.setText(String.valueOf(userInfo.getFollowing_count()));
                    // Glide loads the avatar cropped to a circle, showing the default icon while
                    // it loads.
                    Glide.with(this).load(userInfo.getProfile_pic_url()).centerCrop().apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.mipmap.ch).into(userIcon);
                }
            } else {
                llLoginTip.setVisibility(View.VISIBLE);

                etUserName.setVisibility(View.GONE);

                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        } else {
            if (tikTokSession.isLogin()) {
                TikTokUserInfoNew.UserInfo userInfo = tikTokSession.getUserInfo();
                if (userInfo != null && userInfo.getStats() != null && userInfo.getUser() != null && getActivity() != null && isAdded()) {
                    llLoginTip.setVisibility(View.GONE);
                    llLoginInfo.setVisibility(View.VISIBLE);
                    tvNickName.setVisibility(View.VISIBLE);
                    if (AppState.showUserCounts) {
                        userCountsLayout.setVisibility(View.VISIBLE);
                    } else {
                        userCountsLayout.setVisibility(View.GONE);
                    }
                    String name = userInfo.getUser().getUniqueId();
                    if (name == null) {
                        name = "";
                    }
                    if (!name.startsWith("@")) {
                        name = "@" + name;
                    }
                    tvNickName.setText(name);

                    // TikTok counts come as strings and are shown exactly as given.
                    tvFollower.setText(userInfo.getStats().getFollowerCount());
                    tvLike.setText(userInfo.getStats().getHeartCount());
                    labelLike.setText(getString(R.string.g5));
                    tvFollowing.setText(userInfo.getStats().getFollowingCount());
                    Glide.with(this).load(userInfo.getUser().getAvatarMedium()).centerCrop().apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.mipmap.ch).into(userIcon);
                }
            }
            else {
                llLoginTip.setVisibility(View.VISIBLE);

                etUserName.setVisibility(View.VISIBLE);

                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }

        }



    }

    /**
     * 展示低价商品
     */
    private void showLowLimitDialog(LowLimitOffer offer){
        // Shows a timed low-price offer; nothing happens without an offer, a context or an
        // attached fragment.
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
        // When its window exists, the dialog is sized to 310 by 415 dp.
        if (lowLimitDialog.getWindow() != null && lowLimitDialog.getWindow().getAttributes() != null){
            WindowManager.LayoutParams params = lowLimitDialog.getWindow().getAttributes();
            //设置宽度
            params.width = DimensionUtil.dpToPx(310f);
            params.height = DimensionUtil.dpToPx(415f);
            lowLimitDialog.getWindow().setAttributes(params);
        }
        // Dismissal by any route stops the countdown.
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
        // The badge shows 100 minus the discount, so 70 shows 30%.
        tvDiscount.setText((100 - offer.getDiscount()) + "%");
        String defaultPrice;
        if (offer.getOriginalPrice() == null || offer.getOriginalPrice().isEmpty()){
            tvPrice.setText(offer.getIap());
            defaultPrice = offer.getIap();
        }else {
            tvPrice.setText(offer.getOriginalPrice());
            defaultPrice = offer.getOriginalPrice();
        }

        // Without an old price, one is derived as iap ÷ (discount / 100), rounded half-up to 2
        // places, with the cents then set to .99. $2.99 at discount 30 gives 9.97, shown as $9.99,
        // and the result is stored on the offer. Discount 0 divides by zero, and the catch leaves
        // the old price blank.
        if (offer.getOldPrice() == null || offer.getOldPrice().isEmpty()){
            try {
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

        // For this offer id, each showing after the first adds 10 follows while the amount is
        // below 30, so 10 becomes 20, then 30, and then stays. The offer is changed in place, so
        // the raise carries over to the next showing of the same object.
        if ("iap.tik.follow.tier18".equals(offer.getOfferId())){
            ivAvator.setImageResource(R.drawable.o8);
            if (CommonGlobals.lowLimitShownCount > 0 && offer.getBuyFollow() < 30){
                offer.setBuyFollow(offer.getBuyFollow() + 10);
            }
            tvBuy.setText(offer.getBuyFollow() + "");
            // The description is a format string filled with the amount and the price, original
            // price first.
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

        // Counts down the offer's limit time into tvTimer, ticking every 1001 ms.
        pendingTimer = new OfferCountDownTimer(offer.getLimitTime(), 1001L,tvTimer);
        pendingTimer.start();

        // Buy turns the low-limit offer into an Offer, after changing null prices to empty
        // strings. It then opens the offer popup with no list, so no upgrade is offered.
        tvOffBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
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
                TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject props = new JSONObject();
                            props.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            props.put(TrackKeys.INSTANCE.getElementIdKey(), offer.getOfferId());
                            props.put(TrackKeys.INSTANCE.getActionKey(), "BUY_LOW_LIMIT");
                            props.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            props.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            props.put("task_name", "low_limit_commodity_click");
                            props.put("offer_type", offer.getType());
                            props.put("offer_id", offer.getOfferId());
                            if(offer.getIap() != null && !offer.getIap().isEmpty()) {
                                props.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                            }
                            AnalyticsTracker.Companion.getInstance().track(props);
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
        // The shown count rises only when the dialog actually appears.
        if (!lowLimitDialog.isShowing() && isAdded()){
            lowLimitDialog.show();
            CommonGlobals.lowLimitShownCount ++;
        }
        // The show analytics are sent even when the dialog was not shown.
        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject prop = new JSONObject();
                    prop.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                    prop.put("page_url_parameter", "title=" + "post_page");
                    prop.put("page_url", "post_page");
                    prop.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                    prop.put("income", Double.valueOf(offer.getIap().replace("$", "")));
                    prop.put("offer_id", offer.getOfferId());

                    AnalyticsTracker.Companion.getInstance().track(EventName.SHOW_NEW_USER_DIALOG, prop);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the buy-fail popup over a screen dimmed to half. Each call builds a new popup; its
     * button posts buyCoinFail, and dismissal lights the screen again.
     */
    private void showBuyFailPopup() {
        if (!isAdded() || getActivity() == null) return;

        // setup popup view
        View view = LayoutInflater.from(AppContext.instance.getContext()).inflate(R.layout.f4, null);
        // Focusable is true, so the popup takes input from the screen under it.
        buyFailPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        buyFailPopup.setOutsideTouchable(true);
        buyFailPopup.setClippingEnabled(false);
        buyFailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
            buyFailPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /** Dims the screen behind the buy-fail popup; its dismissal lights it again. */
    private void prepareBuyFailPopup() {
        setWindowAlpha(0.5f);
    }

    private void onBuyFailPopupDismissed() {
        setWindowAlpha(1f);
    }

    /**
     * Changes the whole activity window's alpha, which dims everything behind the popup; a
     * detached fragment does nothing.
     */
    private void setWindowAlpha(float alpha) {
        if (getActivity() == null) return;
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Hides the banner and stops its countdown, but only for settings that carry no
     * limitTimeViewOffer; null settings are ignored.
     */
    private void hideLimitLayout(AppSettings appSettings){
        if (appSettings == null || appSettings.limitTimeViewOffer != null)return;
        TaskExecutor.INSTANCE.runOnMain(new Runnable() {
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

    /**
     * Builds one row of the offer popup for an amount of any kind, passed as coin. Subscription
     * types other than iap_subscribe show a period total. For like, view or comment rows labelled
     * Hight it is per post, so 50 likes for 10 posts gives 500 Likes; otherwise it is per day, so
     * 20 follows over 7 days gives 140 Followers.
     */
    private View createOfferItemView(String offerDes, int coin, String offerType, int interval,int discount,int postNum) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fo, null, false);
        LinearLayout llRootView = view.findViewById(R.id.up);
        TextView tvOfferName = view.findViewById(R.id.ii);
        TextView tvCoin = view.findViewById(R.id.ig);
        ImageView ivAvatar = view.findViewById(R.id.ij);
        TextView tvVipDes = view.findViewById(R.id.ih);
        TextView tvBonus = view.findViewById(R.id.abo);

        // Each row gets 10 dp of top padding.
        llRootView.setPadding(0, DimensionUtil.dpToPx(10.0f), 0, 0);
        LinearLayout llSubscribe = view.findViewById(R.id.a55);
        TextView tvSubcribe = view.findViewById(R.id.a56);
        RelativeLayout rlPostNumbers = view.findViewById(R.id.ac5);
        TextView tvPostNumbers = view.findViewById(R.id.ac8);
        if (offerType.contains("subscribe") && !offerType.equals("iap_subscribe")) {
            llSubscribe.setVisibility(View.VISIBLE);

            if(offerType.contains("like") || offerType.contains("view") || offerType.contains("comment")){
                if(offerDes.startsWith("Hight")) {
                    rlPostNumbers.setVisibility(View.VISIBLE);
                    tvPostNumbers.setText(postNum + " posts");

                    ivAvatar.setVisibility(View.GONE);
                    tvVipDes.setText("/New Post");
                    if (offerType.contains("like")) {
                        tvSubcribe.setText(coin * postNum + " Likes");
                    } else if (offerType.contains("view")) {
                        tvSubcribe.setText(coin * postNum + " Views");
                    } else if (offerType.contains("comment")) {
                        tvSubcribe.setText(coin * postNum + " Comments");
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
            // iap_subscribe sets the /week text but leaves it hidden.
            if(offerType.equals("iap_subscribe")){
                tvVipDes.setVisibility(View.GONE);
                tvVipDes.setText("/week");
            }
        }

        tvOfferName.setText(offerDes);
        tvCoin.setText("+" + coin);

        //50 mean 50 percents
        if (discount < 100 && !offerType.contains("limit") && !offerType.contains("subscribe")){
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
        // Splitting on . keeps only the text between the first and second periods, so Pay c1. Get
        // c2 likes. returns Get 150 likes, with a leading space. 。 is tried only when no . is
        // present, and text with neither comes back unchanged, tokens included.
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
        // Same split as fillTemplateOne, filling c2 and then c3.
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
        // Same split as fillTemplateOne, filling c2, c3 and c4.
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

    /**
     * Free-views offer dialog, built once and refilled on each call. The close button dismisses
     * it, and the claim button dismisses it and requests free views for media. Below the text it
     * shows either the configured custom banner or a native ad.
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
        TextView content = buyView.findViewById(R.id.content);
        // The text is HTML, with a colored middle part built from fixed strings.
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
                // The user id is sent only outside AccountUtils' no-login mode, so tikTokSession
                // must then hold user info. Otherwise an empty string is sent.
                buyPresenter.requestFreeViews(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnDisposable(Disposable d) {

                    }

                    @Override
                    public void OnSuccess(BaseBean<String> response) {
                        // Success sets isLoading, refreshes settings in the background and posts
                        // the free-view events. Failure shows the server message and posts
                        // buyCoinFail and buyViews.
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
                        DialogUtils.showAlert(getContext(), error, "OK");
                        EventBus.getDefault().post("buyCoinFail");
                        EventBus.getDefault().post("buyViews");
                    }
                }, "tiktok_app", category, media, AccountUtils.INSTANCE.isNoLoginMode() ? "" : tikTokSession.getUserInfo().getUser().getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SimpleDraweeView itemImg = buyView.findViewById(R.id.abc);
        NativeAdLayout nativeAdLayout = buyView.findViewById(R.id.w7);
        // A configured custom banner takes the ad's place and opens its click URL when tapped.
        if (AppConfigHolder.Companion.getInstance().getBanner() != null && AppConfigHolder.Companion.getInstance().getBanner().getCustomBanner()) {
            itemImg.setVisibility(View.VISIBLE);
            nativeAdLayout.setVisibility(View.GONE);
            // Sizes the banner on every layout pass: width is the dialog view's width minus 30 dp
            // and height a third of that, so 990 px wide gives 330 px high.
            buyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The cast expects the image's parent to be a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemImg.getLayoutParams();
                    layoutParams.width = buyView.getWidth() - DimensionUtil.dpToPx(30.0F);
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
            // With no ad available, the ad area stays visible but empty.
            NativeAd nativeAd = NativeAdHolder.Companion.getInstance().getNativeAd();
            if (nativeAd == null) {
                nativeAd = NativeAdHolder.Companion.getInstance().getNativeAd();
            }
            if (nativeAd != null) {
                // The ad is unregistered from any earlier views before it is bound to the new
                // card.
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
                // Media height keeps a 1.91:1 ratio over the screen width minus 40 dp, so 1000 px
                // gives 523 px.
                int width = DimensionUtil.getScreenWidth(getContext()) - DimensionUtil.dpToPx(40.0F);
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
                // Only the views listed for the click mode respond to clicks; an unknown mode
                // leaves the list empty.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        }
        buyViewsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Not cancelable, so the dialog closes only through its buttons.
        buyViewsDialog.setCancelable(false);
        buyViewsDialog.setContentView(buyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (buyViewsDialog != null) {
            buyViewsDialog.show();
        }
    }

    /** Which views of the native ad take clicks ("b", "bt", "bti" or "all"), from the settings. */
    private String getAdClickMode() {
        AppSettings settings = AppConfigHolder.Companion.getInstance().getAppSettings();
        // Falls back to b, the call-to-action only, when the settings or the mode are missing.
        return settings == null || settings.adClickMode == null ? "b" : settings.adClickMode;
    }

    /**
     * An account in no-login mode goes to InsLoginActivity, otherwise to LaunchLoginActivity. Both
     * API-level branches start the same activity.
     */
    private void startLogin() {
        if (AccountUtils.INSTANCE.isNoLoginMode()) {
            startActivity(new Intent(getActivity(), InsLoginActivity.class));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LaunchLoginActivity.class));
            }
        }
    }

    /**
     * Finishes a store purchase. The offer popup closes whatever the result. Only a result
     * carrying originalJson and signature, with a paymentRequest from the purchase start, goes on
     * to the server callback, with the retry count reset.
     */
    @Override
    protected void handlePaymentResult(int requestCode, Intent data, String purchaseId, String orderId, String isSubs) {
        super.handlePaymentResult(requestCode, data, purchaseId, orderId, isSubs);
        TaskExecutor.INSTANCE.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature"))
                    return;
                if (paymentRequest != null) {
                    paymentRequest.setData(data.getStringExtra("originalJson"));
                    paymentRequest.setSignature(data.getStringExtra("signature"));
                    payRetryCount = 0;
                    // CALLBACK_START is tracked just before the first send.
                    PayCallbackTracker.INSTANCE.track(EventName.CALLBACK_START, isSubs, false, 0, null);
                    reportGooglePayCallback(isSubs, orderId, purchaseId);
                }
            }
        });
    }

    /**
     * Purchase popup for a ViewOffer. iap offers show a money price and buy through
     * onViewOfferClick; other types show a coin price and buy through onCoinBuyClick. The popup is
     * as wide as the screen and as tall as the stored SP_CONTENT_H, which is 0 when never stored.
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
        // The tip shows the follow amount with a plus sign.
        tvTips.setText("+" + String.valueOf(item.follow));
        TextView tvPrice = buyView.findViewById(R.id.yn);
        LinearLayout iapView = buyView.findViewById(R.id.f7);
        SmoothCheckBox smoothCheckBox = buyView.findViewById(R.id.mo);
        smoothCheckBox.setChecked(true, true);
        smoothCheckBox.setOnClickListener(v -> {
            smoothCheckBox.setChecked(true, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        buyView.findViewById(R.id.back).setOnClickListener(view1 -> onCloseWindowClick(view1));
        if ("iap".equals(item.type)) {
            iapView.setVisibility(View.VISIBLE);
            clCoin.setVisibility(View.VISIBLE);
            clCoini.setVisibility(View.GONE);
            tvThank.setVisibility(View.VISIBLE);
            tvThank.setText(getString(R.string.jp).replace("c1", String.valueOf(item.iap)).replace("c2", String.valueOf(item.follow)));
            tvYou.setVisibility(View.GONE);
            // With an original price, the full template gets it as c1; without one, only the
            // second sentence is shown, with the follows as c2.
            if (!TextUtils.isEmpty(item.originalPrice)) {
                tvPrice.setText(getString(R.string.jx) + " " + item.originalPrice);
                tvThank.setText(getString(R.string.jp).replace("c1", String.valueOf(item.originalPrice)).replace("c2", String.valueOf(item.follow)));
            } else {
                tvPrice.setText(getString(R.string.jx) + " " + item.iap);
                String thankString = getString(R.string.jp);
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
            // Coin text: c1 is the coins, c2 ten times the follows and c3 the follows, so 30
            // follows give 300.
            tvThank.setText(getString(R.string.jo).replace("c1", String.valueOf(item.coins)).replace("c2", String.valueOf(item.follow * 10)).replace("c3", String.valueOf(item.follow)));
            tvYou.setVisibility(View.GONE);
            tvPrice.setText(getString(R.string.jx) + " " + item.coins);
            buyView.findViewById(R.id.qd).setVisibility(View.VISIBLE);
            buyView.findViewById(R.id.ym).setOnClickListener(view1 -> onCoinBuyClick(media, item, view1));
        }

        buyPopup = new PopupWindow(buyView,
                DimensionUtil.getScreenSize(getContext())[0],
                SpUtils.get(getContext(), "SP_CONTENT_H", 0), true);
        buyPopup.setOutsideTouchable(true);
        buyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        buyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        buyPopup.setBackgroundDrawable(new BitmapDrawable());
        if (!buyPopup.isShowing()) {
            buyPopup.showAtLocation(clTitle, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Applies a coupon chosen in CouponUseActivity, but only while the offer popup is showing. The
     * coupon id goes to paymentRequest and couponId, and the popup's coupon row shows the bonus
     * and the kind.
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
                        // The count is set bold in the highlight color.
                        tvNum.setTextColor(getResources().getColor(R.color.bs));
                        tvNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        // pcs coupons show their value as it is. pct coupons show that percent of
                        // the first positive amount, in the order follow, like, view, coin,
                        // truncated: 10 on 200 follows gives +20.
                        if ("pcs".equals(couponInfo.getType())) {
                            tvNum.setText("+" + couponInfo.getValue());
                        } else if ("pct".equals(couponInfo.getType())) {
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
                        // Known offer types pick their own icon and label; others use a generic
                        // icon and a label taken from the first positive amount.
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

    /**
     * Animates the coin counter over 1.5 s from the number on screen to the new settings' coins,
     * or to 0 when the event has no settings. With settings it also stores the user and rebuilds
     * the tabs when asked. It then hides the banner when no limit offer is set and copies the
     * limit offers on a level change.
     */
    @Subscribe
    public void coinChanged(ChangeCoinEvent event) {
        if(event == null)return;
        if("coinChanged".equals(event.getEvent())) {
            coinNum.setDuration(1500);
            // 1,250 on screen parses as 1250, and an empty text starts from 0.
            int old = TextUtils.isEmpty(coinNum.getText().toString()) ? 0 : Integer.parseInt(coinNum.getText().toString().replaceAll(",", ""));
            int newAnim = 0;
            if(event.getAppSettings() != null) {
                // The new user is stored before the counter animates.
                AppConfigHolder.Companion.getInstance().setUser(event.getAppSettings().user);
                newAnim = event.getAppSettings().user.coins;
                if(event.isNeedRefreshMainTab()) {
                    initBuyTabs(event.getAppSettings());

                    // A tab rebuild hides the message card and asks for new messages.
                    msgShowLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post("getBuyMsg");
                }
                hideLimitLayout(event.getAppSettings());
                if (event.getAppSettings().offerTab != null
                        && event.getAppSettings().offerTab.getLimitTimeOfferList() != null
                        && event.getAppSettings().offerTab.getLimitTimeOfferList().size() > 0 && lastLevel == 0 && event.getAppSettings().level > 0) {
                    lastLevel = event.getAppSettings().level;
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

    /**
     * Shows the account bottom sheet on the main thread, building it once. The switch-account row
     * is hidden on the Instagram platform and opens the login screen. The logout row clears both
     * sessions, refreshes the header and posts tiktokLogOut, and the third row only closes the
     * sheet.
     */
    public void showAccountSheet() {
        TaskExecutor.INSTANCE.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bottomSheet == null) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.h_, null);
                    if("Instagram".equals(AppConfigHolder.Companion.getInstance().getPlatform())){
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
                            TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject js = new JSONObject();
                                        js.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                                        js.put(TrackKeys.INSTANCE.getElementIdKey(), "switch_account");
                                        js.put(TrackKeys.INSTANCE.getActionKey(), "go_login_activity");
                                        js.put("country_zip_code", CountryCodeUtils.getCountryZipCode(PostFragmentV6.this.getResources()));
                                        String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                        js.put("deviceId", deviceId);
                                        js.put("page_url", "post_page");
                                        AnalyticsTracker.Companion.getInstance().track(js);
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
                            // loggingOut is set before the sessions are cleared. The posted
                            // tiktokLogOut also reaches event in this class, which clears the
                            // cached user.
                            AppState.loggingOut = true;
                            tikTokSession.logout();
                            InstagramSession.clear(getContext());
                            refreshUserInfo();
                            EventBus.getDefault().post("tiktokLogOut");
                            TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject js = new JSONObject();
                                        js.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                                        js.put(TrackKeys.INSTANCE.getElementIdKey(), "log_out");
                                        js.put(TrackKeys.INSTANCE.getActionKey(), "log_out");
                                        js.put("country_zip_code", CountryCodeUtils.getCountryZipCode(PostFragmentV6.this.getResources()));
                                        String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                        js.put("deviceId", deviceId);
                                        js.put("page_url", "post_page");
                                        AnalyticsTracker.Companion.getInstance().track(js);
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

    /**
     * Dispatch for string events from the bus, with each string checked on its own. Login and
     * profile events refresh the header, and logout also clears the cached user. Other strings
     * switch tabs, update prices, show a purchase message card, toggle the contact dot, call
     * endBillingConnection or show the buy-fail popup. needGuide and showNoThisUserTip also take
     * String, so every string reaches all three.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(String event) {
        if ("tiktokLoginSuccess".equals(event) || "tiktokLogOut".equals(event) || "updateTiktokInfo".equals(event)
            || "INS_LOGIN_SUCCESS".equals(event) || "INS_USER_INFO_UPDATE".equals(event)) {
            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Logout clears the cached user while a context is attached, and the header is
                    // refreshed afterwards in every case.
                    if (getContext() != null && "tiktokLogOut".equals(event)) {
                        AppConfigHolder.Companion.getInstance().clearUser();
                    }
                    refreshUserInfo();
                    // After an Instagram login, the new account's posts are requested.
                    if("INS_LOGIN_SUCCESS".equals(event) && getContext() != null){
                        Ins4Requests.INSTANCE.getInsPost(
                                getContext(), instagramSession.getCurrentInsId()
                                , instagramSession.getCurrentInsUserName()
                                , null);
                    }
                }
            });
        }
        if("to_sub_service".equals(event)){
            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Moves to the first page when the pager has any pages.
                    if (prdViewPager == null) return;
                    if(prdViewPager.getAdapter() == null) return;
                    if(prdViewPager.getAdapter().getCount()>0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }
            });
        }
        if ("ifNeedChange".equals(event)) {
            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Follower and like counts are only adjusted outside no-login mode.
                        if (AccountUtils.INSTANCE.isNoLoginMode()) {
                            return;
                        }
                        // Displayed counts are only ever raised to the stored value, never
                        // lowered. Text that is not a plain integer, such as "1,200", throws and
                        // is swallowed, which leaves that count and any after it unchanged.
                        int follow = Integer.parseInt(tvFollower.getText().toString());
                        if (AppConfigHolder.Companion.getInstance().getFollowers() > follow) {
                            tvFollower.setText("" + AppConfigHolder.Companion.getInstance().getFollowers());
                        }
                        int like = Integer.parseInt(tvLike.getText().toString());
                        if (AppConfigHolder.Companion.getInstance().getLikes() > like) {
                            tvLike.setText(AppConfigHolder.Companion.getInstance().getLikes() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if ("UpdateViewPrice".equals(event)) {//更新限时折扣
            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The banner price changes only when the view offer has a non-empty original
                    // price.
                    ViewOffer viewOffer = AppConfigHolder.Companion.getInstance().getViewOffer();
                    if (viewOffer != null && viewOffer.originalPrice != null
                            && !TextUtils.isEmpty(viewOffer.originalPrice)){
                        limitPriceTV.setText(viewOffer.originalPrice);
                    }
                }
            });
        }
        if ("UpdateLimitBannerPrice".equals(event)) {//更新限时折扣
            TaskExecutor.INSTANCE.runOnMain( new Runnable() {
                @Override
                public void run() {
                    // Copies each limit offer's non-empty original price onto the local offer with
                    // the same id, stopping at the first match, and then refreshes offerAdapter.
                    if (AppConfigHolder.Companion.getInstance().getOfferTab() != null) {
                        List<Offer> list = AppConfigHolder.Companion.getInstance().getOfferTab().getLimitTimeOfferList();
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
                // The big-sale index is applied only within 0 to page count − 1, and any error is
                // printed.
                int index = AppConfigHolder.Companion.getInstance().getBigSaleIndex();
                if (prdViewPager != null) {
                    if (prdViewPager.getAdapter() != null) {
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
            // A random order card is shown once: it is removed from the config list, so later
            // messages pick from the rest.
            final List<OrderCard> cards = AppConfigHolder.Companion.getInstance().getOrderCards();
            if (cards != null && cards.size() > 0) {
                int size = cards.size();
                int ramdom = new Random().nextInt(size);
                if (ramdom >= size || ramdom < 0) ramdom = 0;
                OrderCard card = cards.get(ramdom);
                if(card == null) return;
                AppConfigHolder.Companion.getInstance().getOrderCards().remove(card);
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
                        // The action URL picks the target. A popular URL whose two query values
                        // are 2 and 5 gives tab popular, the text after the six-character scheme
                        // prefix, with positions 2 and 5. A URL containing coin_page opens
                        // CoinBuyActivity, and an empty URL jumps to popular at 0, 0. Non-numeric
                        // positions throw, so the catch skips the jump.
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
                            EventBus.getDefault().post(new MessageTabJumpEvent(tab, firstPosition, gridPosition));
                        }
                        TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject js = new JSONObject();
                                    js.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                                    js.put(TrackKeys.INSTANCE.getElementIdKey(), card.getTitle());
                                    js.put(TrackKeys.INSTANCE.getActionKey(), "CLICK_BUY_MSG");
                                    js.put("country_zip_code", CountryCodeUtils.getCountryZipCode(PostFragmentV6.this.getResources()));
                                    String deviceId = DeviceUtil.getDeviceId(AppContext.instance.getContext());
                                    js.put("deviceId", deviceId);
                                    AnalyticsTracker.Companion.getInstance().track(js);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                msgShowLayout.setVisibility(View.VISIBLE);
                // The card slides in from 75 dp above while fading in over 1 s. After
                // getBuyMsgDelay seconds (2.5 gives 2500 ms) it is hidden with the reverse
                // animation.
                TranslateAnimation upAnim = new TranslateAnimation(0, 0, -DimensionUtil.dpToPx(75), 0);
                upAnim.setDuration(1000);
                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(1000);
                AnimationSet inSet = new AnimationSet(true);
                inSet.addAnimation(upAnim);
                inSet.addAnimation(alpha);
                msgShowLayout.startAnimation(inSet);
                msgShowLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                }, (long) (AppConfigHolder.Companion.getInstance().getBuyMsgDelay() * 1000.0));
            }
        }
        if ("SHOW_CONTACT_DOT".equals(event)) {
            TaskExecutor.INSTANCE.runOnMain( new Runnable() {
                @Override
                public void run() {
                    if (msgDot != null) {
                        msgDot.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if ("HIDE_CONTACT_DOT".equals(event)) {
            TaskExecutor.INSTANCE.runOnMain( new Runnable() {
                @Override
                public void run() {
                    if (msgDot != null) {
                        msgDot.setVisibility(View.GONE);
                    }
                    // Hiding also clears the dot in the help popup, if that popup has been built.
                    if (contactDot != null) {
                        contactDot.setVisibility(View.GONE);
                    }
                }
            });
        }
        if ("END_FRAGMENT_BILLING_CONNECTION".equals(event)) {
            TaskExecutor.INSTANCE.runOnMain( new Runnable() {
                @Override
                public void run() {
                    endBillingConnection();
                }
            });
        }
        // Posted when coins fall short; shows the buy-fail popup.
        if("COINS_NOT_ENOUGH_EVENT".equals(event)) {
            showBuyFailPopup();
        }

    }

	/**
	 * Applies settings: it gets the activity-scoped OrderRepository, stores the tags, rebuilds the
	 * tabs, shows the coin count and records the level, then posts homeInitFinish. It also
	 * receives any AppSettings posted on the bus. appSettings.user must be set, because is_new and
	 * coins are read from it.
	 */
	@Subscribe
	public void initViews(AppSettings appSettings) {

		if (appSettings == null)
		{
			return;
		}

		boolean isNewUser = appSettings.user.is_new;

		// 支付相关的
		buyPresenter = ViewModelProviders.of(getActivity()).get(OrderRepository.class);
		if (appSettings != null) {
			categories = appSettings.tags;
			initBuyTabs(appSettings);
			// The counter shows the number without separators; coinChanged strips commas when it
			// reads the text back.
			coinNum.setText(String.valueOf(appSettings.user.coins));
		}
		lastLevel = appSettings.level;

		EventBus.getDefault().post("homeInitFinish");
	}

	/**
	 * Moves to the event's tab when the index lies between 0 and count − 1; otherwise nothing
	 * changes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void jumpEvent(MessageTabJumpEvent tabJumpEvent) {

		if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0 && tabJumpEvent != null) {
			int index = tabJumpEvent.tabIndex;
			if (index < prdViewPager.getAdapter().getCount() && index >= 0) {
				prdViewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * Tracks a login failure with its reason and with the page source carried by the event.
	 */
	@Subscribe
	public void loginFailReason(HtmlEvent htmlEvent){
		try {
			if(htmlEvent != null) {
				JSONObject jsonObject = new JSONObject();
				if (getContext() != null){
					jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
				}
				//固定字段
				jsonObject.put("page_url_parameter","title=followers_page");
				jsonObject.put("page_url","followers_page");
				jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));

				jsonObject.put("username",htmlEvent.getUsername());
				jsonObject.put("result","LOGIN_FAIL");
				jsonObject.put("task_name","login_event");
				jsonObject.put("fail_reason",htmlEvent.getFailReason());
				jsonObject.put("src_html",htmlEvent.getSrcHtml());

				AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_FAIL,jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies cached settings as soon as the activity exists. The LiveData observer may call
	 * initViews again, and that call rebuilds the tabs the same way.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (AppConfigHolder.Companion.getInstance().getAppSettings() != null) {
			initViews(AppConfigHolder.Companion.getInstance().getAppSettings());
		}
	}

	/**
	 * Binds views, creates the TikTok and Instagram sessions and collects the tab names. It then
	 * observes the settings and prepares the first fallback login timer, which starts only when a
	 * name login begins.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ef, container, false);
		ButterKnife.bind(this, rootView);


		tikTokSession = new TikTokSessionNew(AppContext.instance.getContext());
		tikTokApp = new TikTokAppNew();
		instagramSession = new InstagramSession(getContext());
		paymentTypes = new ArrayList<>();
		tabInfo = AppConfigHolder.Companion.getInstance().getTabInfos();
		if (tabInfo != null && tabInfo.getTabInfoList() != null) {
			for (int i = 0;i < tabInfo.getTabInfoList().size();i++) {
				paymentTypes.add(tabInfo.getTabInfoList().get(i).getName());
			}
		}
		settingViewModel = ViewModelProviders.of(getActivity()).get(AppSettingViewModel.class);
		// The observer is tied to the view lifecycle, so it stops with the view.
		settingViewModel.getAppSettings().observe(getViewLifecycleOwner(), appSettings -> onSettingsLoaded(appSettings));


		llCoinWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {

				// Tapping the coin area opens the coin store.
				openActivity(CoinBuyActivity.class);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Runs about 10 s with 1 s ticks, and only onFinish acts. Its work runs on a background
		// thread, unlike the timer built in the editor listener, which uses the main thread.
		loginTimer = new CountDownTimer(10001, 1000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {

				TaskExecutor.INSTANCE.runInBackground(new Runnable() {
					@Override
					public void run() {
						// on timeout, finish the login with a placeholder user
						if (!loginFinished) {
							// loginFinished turns true only after the placeholder is stored, so a
							// later finish does nothing once a fallback login has gone through. If
							// anything throws first, it stays false.
							try {

								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
									jsonObject.put("page_url_parameter","title=post_page");
									jsonObject.put("page_url","post_page");
									jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));
									jsonObject.put("result","LOGIN_SUCCESS_OTHER");
									jsonObject.put("username",username);
									jsonObject.put("error_reason","time out");
									AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_SUCCESS_OTHER,jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The login progress and web dialog close before the account is
								// stored.
								if (tikTokApp != null) {
									tikTokApp.pubCloseProgress();
									tikTokApp.pubCloseWebDialog();
								}

								// Builds a profile from the typed name with a current-time id,
								// avatar default and zero counts. It queues the profile for
								// MyBackJobService with job id 10, as the other name paths do, and
								// stores it in the session as a login that is not normal.
								TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
								TikTokUserInfoNew.UserInfo.User userBean = new TikTokUserInfoNew.UserInfo.User();
								userBean.setId(String.valueOf(System.currentTimeMillis()));
								userBean.setUniqueId(username);
								userBean.setAvatarMedium("default");
								userInfo.setUser(userBean);
								TikTokUserInfoNew.UserInfo.Status userStatusBean = new TikTokUserInfoNew.UserInfo.Status();
								userStatusBean.setDiggCount(0);
								userStatusBean.setFollowerCount("0");
								userStatusBean.setHeart(0);
								userStatusBean.setFollowingCount("0");
								userStatusBean.setHeartCount("0");
								userStatusBean.setVideoCount(0);
								userInfo.setStats(userStatusBean);
								if (getContext() != null){
									Intent intent = new Intent(getContext(), MyBackJobService.class);
									Bundle b = new Bundle();
									b.putSerializable("TIKTOK", userInfo);
									intent.putExtras(b);
									JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
								}

								if (tikTokSession != null) {
									tikTokSession.putTikTokUserInfo(userInfo, false, false);
									tikTokSession.putIsLoginNormal(false);

									// The tiktokLoggedIn flag is cleared before the post, so
									// "tiktokLoginSuccess" subscribers see the login as not
									// normal.
									AppState.tiktokLoggedIn = false;

									EventBus.getDefault().post("tiktokLoginSuccess");

									loginFinished = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		};
		return rootView;
	}

	/**
	 * Receives every String on the bus, not only a guide request: each one stores hasGuideFree
	 * true and sets MyApplication.enabled.
	 */
	@Subscribe
	public void needGuide(String needGuide) {
		SpUtils.put(getContext(),"hasGuideFree",Boolean.TRUE);
		MyApplication.enabled = true;
	}

	/**
	 * Help menu below the help button, closed by tapping it. The contact dot copies msgDot. The
	 * contact row hides both dots when they show, opens the contact screen and tracks the click.
	 */
	@OnClick(R.id.nf)
	public void helpPop() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.go, null);
		PopupWindow pop = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

		contentView.setOnClickListener(view -> {
			pop.dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
		contactDot = contentView.findViewById(R.id.vu);
		if (msgDot != null && msgDot.getVisibility() == View.VISIBLE) {
			contactDot.setVisibility(View.VISIBLE);
		}
		contentView.findViewById(R.id.ng).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				pop.dismiss();
				// The help center row closes the menu and opens HelpCenterActivity.
				startActivity(new Intent(getActivity(), HelpCenterActivity.class));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		contentView.findViewById(R.id.qo).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (contactDot != null && contactDot.getVisibility() == View.VISIBLE) {
					EventBus.getDefault().post("HIDE_CONTACT_DOT");
				}
				pop.dismiss();
				try {
					if (getContext() != null){
						ContactHelper.instance.getInstance().open(getContext(), null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				TaskExecutor.INSTANCE.runInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(),"BUTTON");
							jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(),"CONTACTUS");
							if (AppContext.instance.getContext() != null){
								jsonObject.put("country_zip_code",CountryCodeUtils.getCountryZipCode(getResources()));
								jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));
							}
							jsonObject.put("page_url","followers");
							AnalyticsTracker.Companion.getInstance().track(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		pop.setOutsideTouchable(true);
		pop.showAsDropDown(help);
	}

	/**
	 * Jumps to the coupon's tab; an index at or past the page count, or below 0, becomes 0.
	 */
	@Subscribe
	public void onCouponEvent(CouponUseEvent couponUseEvent) {
		if (couponUseEvent == null) {
			return;
		}

		if (prdViewPager == null) {
			return;
		}
		try {
			if ((prdViewPager.getAdapter() != null && couponUseEvent.index >= prdViewPager.getAdapter().getCount())
					|| couponUseEvent.index < 0) {
				couponUseEvent.index = 0;
			}

			prdViewPager.setCurrentItem(couponUseEvent.index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the view's timers, so none of them fires after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
		if (limitCountDownTimer != null) {
			limitCountDownTimer.cancel();
			limitCountDownTimer = null;
		}
		if (pendingTimer != null) {
			pendingTimer.cancel();
			pendingTimer = null;
		}
	}

	/**
	 * Handles a click on an offer in a child tab. It records the event and tracks a free or paid
	 * click, sends users who are not logged in to login, and passes the offer and its list to
	 * purchaseOffer.
	 */
	@Subscribe
	public void onChildItemClick(ItemClickNewEvent event) {
		if (event == null) {
			return;
		}

		clickEvent = event;
		Offer orderItem = event.orderItem;
		// Free offers are flagged free or typed free and are tracked as free_package_click. Others
		// are tracked as BUY_COMMODITY, with income from iap.
		if (orderItem.isFree() || "free".equals(orderItem.getType())) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(),"BUTTON");
				jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(),"free_package_click");
				jsonObject.put(TrackKeys.INSTANCE.getActionKey(),"free_package_use");
				jsonObject.put("country_zip_code",CountryCodeUtils.getCountryZipCode(getResources()));
				jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));

				jsonObject.put("task_name","free_package_click");
				if (tikTokSession != null
						&& tikTokSession.getUserInfo() != null
						&& tikTokSession.getUserInfo().getUser() != null){
					jsonObject.put("username",tikTokSession.getUserInfo().getUser().getUniqueId());
				}

				AnalyticsTracker.Companion.getInstance().track(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}


		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(TrackKeys.INSTANCE.getElementTypeKey(),"BUTTON");
				jsonObject.put(TrackKeys.INSTANCE.getElementIdKey(),orderItem.getOfferId());
				jsonObject.put(TrackKeys.INSTANCE.getActionKey(),"BUY_COMMODITY");
				jsonObject.put("country_zip_code",CountryCodeUtils.getCountryZipCode(getResources()));
				jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));

				jsonObject.put("task_name","commodity_click");
				jsonObject.put("offer_type",orderItem.getType());
				jsonObject.put("offer_id",orderItem.getOfferId());

				if (orderItem.getIap() != null && !orderItem.getIap().isEmpty()){
					jsonObject.put("income",Double.valueOf(orderItem.getIap().replace("$","")));
				}
				AnalyticsTracker.Companion.getInstance().track(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Outside no-login mode, a TikTok app without a login goes to login; in no-login mode only
		// a free offer without an Instagram cookie does.
		if (tikTokApp != null && !tikTokApp.isLogin() && !AccountUtils.INSTANCE.isNoLoginMode()){
			toLogin();
			return;
		}
		if (AccountUtils.INSTANCE.isNoLoginMode()) {
			if (instagramSession != null
					&& !instagramSession.hasAccessCookie()
					&& "free".equals(orderItem.getType())){
				toLogin();
				return;
			}
		}

		purchaseOffer(orderItem, event.offerList);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the app has opened 3 or more times, the big sale is shown once. The offer popup
		// closes, the tabs reset to 0 and the big-sale events are posted. Every resume then
		// refreshes the header and posts guideFree.
		if (AppState.appOpenCount >= 3 && !AppState.bigSaleShown) {
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
				prdViewPager.setCurrentItem(0);
			}
			AppConfigHolder.Companion.getInstance().setTabIndex(0);
			AppConfigHolder.Companion.getInstance().setSubTabIndex(0);
			AppConfigHolder.Companion.getInstance().setNeedRefresh(true);
			EventBus.getDefault().post("needShowBigSale");
			EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
			AppState.bigSaleShown = true;
		}
		// When fromPage is downWallet, a custom ad callback is sent, and the settings refresh on
		// success.
		if (!TextUtils.isEmpty(fromPage) && "downWallet".equals(fromPage)) {
			RepositoryNewNew.getInstacne().customAdCallback(new Observer<BaseBean<String>>() {
				@Override
				public void OnSuccess(BaseBean<String> stringBaseBean) {
					if (settingViewModel != null){
						settingViewModel.refreshAppSetting();
					}
				}

				@Override
				public void OnFail(String msg) {

				}

				@Override
				public void OnCompleted() {

				}

				@Override
				public void OnDisposable(Disposable d) {

				}
			},"120");
		}
		refreshUserInfo();
		EventBus.getDefault().post("guideFree");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration starts in onStart and ends only in onDestroy, so events still arrive while
		// the fragment is stopped. The isRegistered check keeps a restart from registering twice.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters from the bus and releases offerAdapter when one is set.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		if (offerAdapter != null) {
			offerAdapter.release();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1018, result 1011 posts PayPalBuyFail and result 1017 refreshes the
		// settings; other codes are ignored here.
		if (requestCode == 1018 && resultCode == 1011) {
			EventBus.getDefault().post("PayPalBuyFail");
		}
		if (requestCode == 1018 && resultCode == 1017) {
			settingViewModel.refreshAppSetting();
		}
		// Request 1013 (Google Play) is verified once, by handlePaymentResult through BaseFragment.

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Wires the language button, the user-name login field and the limit-offer banner.
        super.onViewCreated(view, savedInstanceState);
        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguagePopup();
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Bad or empty input returns true and keeps the
                // keyboard open; every other case returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    username = etUserName.getText().toString().trim();
                    if (username.length() > 100 || username.startsWith("https://") || username.startsWith("http://")) {
                        ToastUtils.show(getString(R.string.it));
                        return true;
                    } else {
                        if (username.startsWith("@")) {
                            username = username.replaceFirst("@", "");
                        }

                        try {
                            JSONObject data = new JSONObject();

                            data.put(TrackKeys.INSTANCE.getElementTypeKey(), "BUTTON");
                            data.put(TrackKeys.INSTANCE.getElementIdKey(), "LOGIN_TIKTOK");
                            data.put(TrackKeys.INSTANCE.getActionKey(), "LOGIN");
                            data.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            data.put("page_url", "followers_page");
                            data.put("page_url_parameter", "title=followers_page");
                            AnalyticsTracker.Companion.getInstance().track(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(username)) {
                            ToastUtils.show(getString(R.string.dc));
                            return true;
                        } else {
                            // The keyboard is hidden, the dialog prepared and loginFinished
                            // cleared before the login starts. The name is sent in lower case,
                            // while username keeps the typed case.
                            TaskExecutor.INSTANCE.runOnMain(()-> hideSoftInput());
                            if (getActivity() != null) {
                                tikTokApp.initDialog(getActivity());
                                loginFinished = false;
                                tikTokApp.loginNewV4(getActivity().getApplicationContext(), username.toLowerCase(), new TikTokAppNew.OnLoginCallV3() {
                                    @Override
                                    public void onSuccess() {
                                        // Success cancels the fallback timer and marks the login
                                        // normal on the main thread before posting
                                        // tiktokLoginSuccess.
                                        loginFinished = true;
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                            loginTimer = null;
                                        }
                                        TaskExecutor.INSTANCE.runOnMain(() -> onLoginSucceeded());
                                        try {
                                            JSONObject data = new JSONObject();
                                            data.put("page_url_parameter", "title=followers_page");
                                            data.put("page_url", "followers_page");
                                            data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                            data.put("result", "LOGIN_SUCCESS");
                                            data.put("username", username);

                                            AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_SUCCESS, data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorReason) {
                                        loginFinished = true;
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                            loginTimer = null;
                                        }
                                        // Errors other than no_this_user still log the user in
                                        // with a profile from the typed name, tracked as
                                        // LOGIN_SUCCESS_OTHER. no_this_user clears the field and
                                        // is reported through reportLoginFail.
                                        if (!"no_this_user".equals(errorReason)) {
                                            try {
                                                JSONObject data = new JSONObject();
                                                data.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                                                data.put("page_url_parameter", "title=post_page");
                                                data.put("page_url", "post_page");
                                                data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                                data.put("result", "LOGIN_SUCCESS_OTHER");
                                                data.put("username", username);
                                                data.put("error_reason", errorReason);

                                                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_SUCCESS_OTHER, data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Store a placeholder profile for the entered user name
                                            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same profile as in the timer paths: a current-time
                                                    // id, the typed name, avatar default and zero
                                                    // counts.
                                                    TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
                                                    TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                                    user.setId(String.valueOf(System.currentTimeMillis()));
                                                    user.setUniqueId(username);
                                                    user.setAvatarMedium("default");
                                                    userInfo.setUser(user);
                                                    TikTokUserInfoNew.UserInfo.Status status = new TikTokUserInfoNew.UserInfo.Status();
                                                    status.setDiggCount(0);
                                                    status.setFollowerCount("0");
                                                    status.setHeart(0);
                                                    status.setFollowingCount("0");
                                                    status.setHeartCount("0");
                                                    status.setVideoCount(0);
                                                    userInfo.setStats(status);
                                                    if (getContext() != null) {
                                                        Intent intent = new Intent(getContext(), MyBackJobService.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("TIKTOK", userInfo);
                                                        intent.putExtras(bundle);
                                                        JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                                    }
                                                    if (tikTokSession != null) {
                                                        tikTokSession.putTikTokUserInfo(userInfo, false,false);
                                                        tikTokSession.putIsLoginNormal(false);
                                                        AppState.tiktokLoggedIn = false;
                                                        EventBus.getDefault().post("tiktokLoginSuccess");
                                                    }
                                                }
                                            });
                                        } else {
                                            TaskExecutor.INSTANCE.runOnMain(() -> showLoginError(errorReason));
                                            reportLoginFail(username, errorReason);
                                        }
                                    }

                                    // Clears the field; the toast shows for any reason other than
                                    // no_this_user.
                                    private void showLoginError(String errorReason) {
                                        etUserName.setText("");
                                        if (!"no_this_user".equals(errorReason)) {
                                            ToastUtils.showLong(getString(R.string.ij));
                                        }
                                    }

                                    private void onLoginSucceeded() {
                                        AppState.tiktokLoggedIn = true;
                                        if (tikTokSession != null) {
                                            tikTokSession.putIsLoginNormal(true);
                                        }

                                        etUserName.setText("");

                                        EventBus.getDefault().post("tiktokLoginSuccess");
                                    }
                                }, true);
                                // A timer is built only when none exists, so the one from
                                // onCreateView serves the first attempt.
                                if (loginTimer == null) {
                                    // Falls back to a placeholder profile if login has not finished in time
                                    loginTimer = new CountDownTimer(10001, 1000) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            TaskExecutor.INSTANCE.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If no callback has come after about 10 s, the
                                                    // progress and web dialog close and a profile from
                                                    // the typed name is stored; loginFinished is set
                                                    // only at the end.
                                                    if (!loginFinished) {
                                                        try {
                                                            try {
                                                                JSONObject data = new JSONObject();
                                                                data.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                                                                data.put("page_url_parameter", "title=post_page");
                                                                data.put("page_url", "post_page");
                                                                data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                                                data.put("result", "LOGIN_SUCCESS_OTHER");
                                                                data.put("username", username);
                                                                data.put("error_reason", "time out");

                                                                AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_SUCCESS_OTHER, data);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (tikTokApp != null) {
                                                                tikTokApp.pubCloseProgress();
                                                                tikTokApp.pubCloseWebDialog();
                                                            }
                                                            TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
                                                            TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                                                            user.setId(String.valueOf(System.currentTimeMillis()));
                                                            user.setUniqueId(username);
                                                            user.setAvatarMedium("default");
                                                            userInfo.setUser(user);
                                                            TikTokUserInfoNew.UserInfo.Status status = new TikTokUserInfoNew.UserInfo.Status();
                                                            status.setDiggCount(0);
                                                            status.setFollowerCount("0");
                                                            status.setHeart(0);
                                                            status.setFollowingCount("0");
                                                            status.setHeartCount("0");
                                                            status.setVideoCount(0);
                                                            userInfo.setStats(status);
                                                            if (getContext() != null) {
                                                                Intent intent = new Intent(getContext(), MyBackJobService.class);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putSerializable("TIKTOK", userInfo);
                                                                intent.putExtras(bundle);
                                                                JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                                                            }
                                                            if (tikTokSession != null) {
                                                                tikTokSession.putTikTokUserInfo(userInfo, false,false);
                                                                tikTokSession.putIsLoginNormal(false);
                                                                AppState.tiktokLoggedIn = false;
                                                                EventBus.getDefault().post("tiktokLoginSuccess");
                                                                loginFinished = true;

                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    };
                                }
                                if (loginTimer != null) {
                                    loginTimer.start();
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Limit banner: the first run stores an expiry of now plus the offer's time in hours, so
        // 24 gives 86,400,000 ms, and later runs reuse it. A passed expiry hides the banner.
        // Otherwise the banner shows price, follows and discount, counts down the time left each
        // second and hides at the end.
        if (AppConfigHolder.Companion.getInstance().getViewOffer() != null && getContext() != null) {
            try {
                // -1 means that no expiry has been stored yet.
                if (SpUtils.get(getContext(), "SP_LIMIT_TIME", Long.valueOf(-1L)).longValue() == -1L) {
                    //第一次初始化
                    long timeDiff = AppConfigHolder.Companion.getInstance().getViewOffer().time * 60 * 60 * 1000;
                    long expireTime = System.currentTimeMillis() + timeDiff;
                    SpUtils.put(getContext(), "SP_LIMIT_TIME", expireTime);
                }
                ViewOffer viewOffer = AppConfigHolder.Companion.getInstance().getViewOffer();
                long expireTime = SpUtils.get(getContext(), "SP_LIMIT_TIME", -1L);
                if (viewOffer == null || System.currentTimeMillis() > expireTime) {
                    limitLayout.setVisibility(View.GONE);
                } else {
                    limitLayout.setVisibility(View.VISIBLE);
                    if (viewOffer.originalPrice == null || TextUtils.isEmpty(viewOffer.originalPrice)) {
                        limitPriceTV.setText(viewOffer.iap);
                    } else {
                        limitPriceTV.setText(viewOffer.originalPrice);
                    }
                    limitCountTV.setText(viewOffer.effect + " Followers");
                    // The discount badge shows 100 minus the discount, so 70 shows 30%.
                    limitDiscountTV.setText((100 - viewOffer.discount) + "%");

                    limitLayout.setOnClickListener(view1 -> onBuyClick(view1));
                    // The countdown length is the time left until the stored expiry.
                    limitCountDownTimer = new CountDownTimer(expireTime - System.currentTimeMillis(), 1000) {
                        @Override
                        public void onTick(long l) {
                            TaskExecutor.INSTANCE.runOnMain(() -> updateCountDown(l));
                        }

                        @Override
                        public void onFinish() {
                            TaskExecutor.INSTANCE.runOnMain(() -> hideLimitLayout());
                        }

                        private void updateCountDown(long l) {
                            if (limitCountDownTV == null) {
                                return;
                            }
                            limitCountDownTV.setText(SkipChecker.formatTime(l));
                        }

                        private void hideLimitLayout() {
                            if (limitLayout == null) {
                                return;
                            }

                            limitLayout.setVisibility(View.GONE);
                        }
                    };
                    limitCountDownTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            limitLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the redirect URL for a PayPalRedirect event; the event must not be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paypal(GeneralEvent event) {
        if ("PayPalRedirect".equals(event.getEvent())) {
            UrlOpener.openUrl(getContext(), event.getContent());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs when the page becomes visible while attached. It refreshes the TikTok header, jumps
        // to the free tab, and shows the big sale once after 3 or more ads. It also shows the
        // low-limit dialog when enough tasks are done, then resets the task count.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded()) {
            if (tikTokSession != null && tikTokSession.isLogin()) {
                refreshUserInfo();
            }
            if (AppState.hasFreeTab) {
                if (prdViewPager != null) {
                    if (prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                        EventBus.getDefault().post("toShowFree");

                    }
                }
            }
            if (AppState.adCount >= 3 && !AppState.bigSaleShown) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                if (prdViewPager != null) {
                    if (prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                    }
                }

                // The tab and sub-tab indexes are reset to 0 before "needShowBigSale" is posted.
                AppConfigHolder.Companion.getInstance().setTabIndex(0);
                AppConfigHolder.Companion.getInstance().setSubTabIndex(0);
                AppConfigHolder.Companion.getInstance().setNeedRefresh(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AppState.bigSaleShown = true;
            }

            if (AppConfigHolder.Companion.getInstance().getLowLimitOffer() != null) {
                // Example: a required task count of 5 shows the dialog once 5 tasks are counted,
                // and counting then restarts at 0.
                if (CommonGlobals.taskCount >= AppConfigHolder.Companion.getInstance().getLowLimitOffer().getTaskCount()) {
                    showLowLimitDialog(AppConfigHolder.Companion.getInstance().getLowLimitOffer());
                    CommonGlobals.taskCount = 0;
                }
            }
            // The page view is tracked as a background task so it does not delay the work above.
            TaskExecutor.INSTANCE.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                        data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                        data.put("page_url", "post_page");
                        data.put("page_url_parameter", "title=followers");
                        AnalyticsTracker.Companion.getInstance().track(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens the view-offer purchase for the TikTok account, ignoring fast repeat taps. iap offers
     * and coin offers with an id open the purchase popup, coin offers without an id open the
     * free-views dialog, and other types do nothing. The TikTok session must hold user info, and
     * initViews must have set categories.
     */
    public void handleOffer(final ViewOffer offersBean, final boolean isShowAutoViewsDialog) {
        if (ClickUtils.INSTANCE.isFastClick()) {
            return;
        }
        if (categories.isEmpty()) {
            category = "TikTok_Popular";
        } else {
            category = categories.get(0);
        }

        FeedTask.Media media = new FeedTask.Media();
        // The target is the TikTok profile page, with its avatar, id, name and follower count.
        media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
        media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
        media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
        media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");

        if ("iap".equals(offersBean.type)) {
            media.setLikeCount("0");
            showOfferPopup(offersBean, media, isShowAutoViewsDialog);
        } else if ("coin".equals(offersBean.type)) {
            if (TextUtils.isEmpty(offersBean.offer_id)) {
                media.setLikeCount("0");
                showFreeViewsDialog(media);

            } else {
                media.setLikeCount("0");
                showOfferPopup(offersBean, media, isShowAutoViewsDialog);
            }

        }
    }

    /** Logged in: the TikTok session holds a profile, or in no-login mode the Instagram session has its cookie. */
    private boolean isLogin() {
        if (AccountUtils.INSTANCE.isNoLoginMode()) {
            return instagramSession != null && instagramSession.hasAccessCookie();
        }
        return tikTokSession != null && tikTokSession.isLogin();
    }

    /**
     * Bound to two views: logged-out users go to login, and logged-in users get the account sheet.
     */
    @OnClick({R.id.k8, R.id.k2})
    public void toLogin() {
        if (!isLogin()) {
            startLogin();
        } else {
            showAccountSheet();
        }
    }

    @Subscribe
    public void showNoThisUserTip(String tipType) {


        if ("private_tip".equals(tipType)) {
            TaskExecutor.INSTANCE.runOnMain(() -> {
                if (isAdded()) {
                    ToastUtils.show(getString(R.string.mo));
                }
            });
        }
        if ("user404".equals(tipType)) {
            // Nothing is shown for this case.
            TaskExecutor.INSTANCE.runOnMain(() -> {
            });

        }

        if ("no_this_user".equals(tipType)) {

            TaskExecutor.INSTANCE.runOnMain(() -> {
                if (!isAdded()) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }
                // The field is cleared, and an empty name shows nothing. x1 in the message becomes
                // the name, with one @ added when it has none.
                etUserName.setText("");
                String title = getString(R.string.iz);
                String button = getString(R.string.it);
                String un = username;
                if (un == null || un.isEmpty()) {
                    return;
                }
                if (!un.contains("@")) {
                    un = "@" + un;
                }
                String message = getString(R.string.is);
                message = message.replace("x1", un);
                DialogUtils.showUserNotFoundDialog(getContext(), button, message, title, username, new DialogUtils.OnUserNameConfirmListener() {

                    @Override
                    public void onConfirm(String str) {

                        // Confirming stops the fallback timer and logs in with the confirmed name,
                        // tracked with reason 404.
                        loginFinished = true;

                        if (loginTimer != null) {
                            loginTimer.cancel();
                            loginTimer = null;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("country_zip_code", CountryCodeUtils.getCountryZipCode(getResources()));
                            jsonObject.put("page_url_parameter", "title=post_page");
                            jsonObject.put("page_url", "post_page");
                            jsonObject.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            jsonObject.put("result", "LOGIN_SUCCESS_OTHER");
                            jsonObject.put("username", str);
                            jsonObject.put("error_reason", "404");
                            AnalyticsTracker.Companion.getInstance().track(EventName.LOGIN_SUCCESS_OTHER, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TaskExecutor.INSTANCE.runOnMain(() -> {
                            // Placeholder profile for the confirmed user name.
                            TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
                            TikTokUserInfoNew.UserInfo.User user = new TikTokUserInfoNew.UserInfo.User();
                            user.setId(System.currentTimeMillis() + "");
                            user.setUniqueId(str);
                            user.setAvatarMedium("default");
                            userInfo.setUser(user);
                            TikTokUserInfoNew.UserInfo.Status status = new TikTokUserInfoNew.UserInfo.Status();
                            status.setDiggCount(0);
                            status.setFollowerCount("0");
                            status.setHeart(0);
                            status.setFollowingCount("0");
                            status.setHeartCount("0");
                            status.setVideoCount(0);
                            userInfo.setStats(status);

                            if (getContext() != null) {
                                Intent intent = new Intent(getContext(), MyBackJobService.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("TIKTOK", userInfo);
                                intent.putExtras(bundle);
                                JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
                            }

                            // The not-normal login flag is stored in the session and in AppState
                            // before "tiktokLoginSuccess" is posted, so subscribers read the new
                            // state.
                            if (tikTokSession != null) {
                                // The session stores the profile as a login that is not normal
                                // before tiktokLoginSuccess is posted.
                                tikTokSession.putTikTokUserInfo(userInfo, false, false);
                                tikTokSession.putIsLoginNormal(false);
                                AppState.tiktokLoggedIn = false;
                                EventBus.getDefault().post("tiktokLoginSuccess");
                            }
                        });
                    }
                });

                // username is cleared as soon as the dialog is shown, so the confirm path uses the
                // dialog's name instead.
                username = "";
            });


        }
    }
}
