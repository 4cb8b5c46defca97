package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.JobIntentService;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.lanravio.common.CommonGlobals;
import com.lanravio.common.util.AppContext;
import com.lanravio.common.util.CountryCodeUtils;
import com.lanravio.common.util.DeviceUtil;
import com.lanravio.common.util.SpUtils;
import com.lanravio.common.util.ToastUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.global.AppState;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.util.LinkHelper;
import com.lanravio.service.util.SkipChecker;
import com.lanravio.service.util.TaskExecutor;
import com.lanravio.service.util.analytics.AnalyticsTracker;
import com.lanravio.service.util.analytics.EventName;
import com.lanravio.service.util.analytics.TrackKeys;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search and offer screen. A user name typed into etUserName starts a login, and a time-limited
 * offer banner counts down to an expiry kept in SpUtils.
 */
public class PostFragmentV6 extends BaseFragment {
    @BindView(R.id.fq)
    LinearLayout chooseLanguage;
    @BindView(R.id.k4)
    EditText etUserName;
    @BindView(R.id.zq)
    ViewPager prdViewPager;
    MediaAdapter adapter;
    TikTokSessionNew tikTokSession;
    private PopupWindow popupWindow;
    CountDownTimer limitCountDownTimer;

    @BindView(R.id.t1)
    RelativeLayout limitLayout;
    @BindView(R.id.t0)
    TextView limitPriceTV;
    @BindView(R.id.ss)
    TextView limitCountTV;
    @BindView(R.id.sw)
    TextView limitDiscountTV;
    @BindView(R.id.sq)
    TextView limitCountDownTV;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguagePopup();
            }
        });

        etUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            private void runSearch() {
                hideSoftInput();
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login. Every other action falls through to return
                // false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    username = etUserName.getText().toString().trim();
                    if (username.length() > 100 || username.startsWith("https://") || username.startsWith("http://")) {
                        ToastUtils.showShort(getString(R.string.it));
                        return true;
                    } else {
                        // replaceFirst removes only one leading "@". "@@name" becomes "@name", and
                        // a lone "@" becomes empty and is caught by the empty check below.
                        if (username.startsWith("@")) {
                            username = username.replaceFirst("@", "");
                        }

                        // The click is tracked before the empty check, so an empty submission is
                        // still recorded as a LOGIN_TIKTOK click.
                        try {
                            JSONObject data = new JSONObject();

                            data.put(TrackKeys.instance.getElementKey(), "BUTTON");
                            data.put(TrackKeys.instance.getActionKey(), "LOGIN_TIKTOK");
                            data.put(TrackKeys.instance.getEventKey(), "LOGIN");
                            data.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                            data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            data.put("page_url", "followers_page");
                            data.put("page_url_parameter", "title=followers_page");
                            AnalyticsTracker.Companion.getTracker().trackClick(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(username)) {
                            ToastUtils.showShort(getString(R.string.dc));
                            return true;
                        } else {
                            TaskExecutor.instance.runTask(()-> runSearch());
                            if (getActivity() != null) {
                                tikTokApp.initDialog(getActivity());
                                // Cleared before the login starts. Both login callbacks and the
                                // timeout fallback set it back to true, and the timeout only acts
                                // while it is still false.
                                isLimitShown = false;
                                // The name is lowercased for the login call only. The name used in
                                // tracking and stored in the placeholder profile keeps the case
                                // the user typed.
                                tikTokApp.loginNewV4(getActivity().getApplicationContext(), username.toLowerCase(), new TikTokAppNew.OnLoginCallV3() {
                                    @Override
                                    public void onSuccess() {
                                        // Set first, so a timeout that fires after this callback
                                        // does nothing.
                                        isLimitShown = true;
                                        // Cancelling and nulling the timer lets the next search
                                        // create a fresh one with a new 10 second window.
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                            loginTimer = null;
                                        }
                                        TaskExecutor.instance.runTask(() -> onLoginSucceeded());
                                        try {
                                            JSONObject data = new JSONObject();
                                            data.put("page_url_parameter", "title=followers_page");
                                            data.put("page_url", "followers_page");
                                            data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                            data.put("result", "LOGIN_SUCCESS");
                                            data.put("username", username);

                                            AnalyticsTracker.Companion.getTracker().track(EventName.LOGIN_SUCCESS, data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorReason) {
                                        isLimitShown = true;
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                            loginTimer = null;
                                        }
                                        // Any failure other than "no_this_user" is tracked as
                                        // LOGIN_SUCCESS_OTHER and continues with a placeholder
                                        // profile. Only "no_this_user" clears the input and
                                        // reports the failure.
                                        if (!"no_this_user".equals(errorReason)) {
                                            try {
                                                JSONObject data = new JSONObject();
                                                data.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                                                data.put("page_url_parameter", "title=post_page");
                                                data.put("page_url", "post_page");
                                                data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                                data.put("result", "LOGIN_SUCCESS_OTHER");
                                                data.put("username", username);
                                                data.put("error_reason", errorReason);

                                                AnalyticsTracker.Companion.getTracker().track(EventName.LOGIN_SUCCESS_OTHER, data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Store a placeholder profile for the entered user name
                                            TaskExecutor.instance.runTask(new Runnable() {
                                                @Override
                                                public void run() {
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
                                                        // The profile is serialized into the intent under
                                                        // "TIKTOK". UserInfo and its nested types must stay
                                                        // Serializable for putSerializable to work.
                                                        Intent intent = new Intent(getContext(), MyBackJobService.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("TIKTOK", userInfo);
                                                        intent.putExtras(bundle);
                                                        JobIntentService.d(getContext(), MyBackJobService.class, 10, intent);
                                                    }
                                                    // The session is only written when tikTokSession is
                                                    // set. Even then it records a non-normal login and
                                                    // tiktokLoggedIn = false, yet still posts
                                                    // "tiktokLoginSuccess" so listeners move on as if
                                                    // logged in.
                                                    if (tikTokSession != null) {
                                                        tikTokSession.putTikTokUserInfo(userInfo, false,false);
                                                        tikTokSession.putIsLoginNormal(false);
                                                        AppState.tiktokLoggedIn = false;
                                                        EventBus.getDefault().post("tiktokLoginSuccess");
                                                    }
                                                }
                                            });
                                        } else {
                                            TaskExecutor.instance.runTask(() -> showLoginError(errorReason));
                                            postFail(username, errorReason);
                                        }
                                    }

                                    private void showLoginError(String errorReason) {
                                        etUserName.setText("");
                                        if (!"no_this_user".equals(errorReason)) {
                                            ToastUtils.showLong(getString(R.string.ij));
                                        }
                                    }

                                    // This is the only path that sets tiktokLoggedIn to true and
                                    // marks the login as normal.
                                    private void onLoginSucceeded() {
                                        AppState.tiktokLoggedIn = true;
                                        if (tikTokSession != null) {
                                            tikTokSession.putIsLoginNormal(true);
                                        }

                                        etUserName.setText("");

                                        EventBus.getDefault().post("tiktokLoginSuccess");
                                    }
                                }, true);
                                // An existing timer is reused rather than replaced, so only one
                                // timeout is ever pending per fragment.
                                if (loginTimer == null) {
                                    // Falls back to a placeholder profile if login has not finished in time
                                    loginTimer = new CountDownTimer(10001, 1000) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            TaskExecutor.instance.runTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs only if neither login callback has arrived.
                                                    // It then closes the progress and web dialogs and
                                                    // stores the same placeholder profile as the failure
                                                    // path, with "time out" as the reason.
                                                    if (!isLimitShown) {
                                                        try {
                                                            try {
                                                                JSONObject data = new JSONObject();
                                                                data.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                                                                data.put("page_url_parameter", "title=post_page");
                                                                data.put("page_url", "post_page");
                                                                data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                                                                data.put("result", "LOGIN_SUCCESS_OTHER");
                                                                data.put("username", username);
                                                                data.put("error_reason", "time out");

                                                                AnalyticsTracker.Companion.getTracker().track(EventName.LOGIN_SUCCESS_OTHER, data);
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
                                                                JobIntentService.d(getContext(), MyBackJobService.class, 10, intent);
                                                            }
                                                            if (tikTokSession != null) {
                                                                tikTokSession.putTikTokUserInfo(userInfo, false,false);
                                                                tikTokSession.putIsLoginNormal(false);
                                                                AppState.tiktokLoggedIn = false;
                                                                EventBus.getDefault().post("tiktokLoginSuccess");
                                                                // Set only when the session was written. If
                                                                // tikTokSession is null the flag stays false.
                                                                isLimitShown = true;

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
                // Returning false after a Done that started a login leaves the default editor
                // action to run as well. The reject and empty paths return true to consume it.
                return false;
            }
        });

        if (AppConfigHolder.appCoreHolder.getCore().getViewOffer() != null && getContext() != null) {
            try {
                // -1 marks "no expiry stored". The expiry is written once, so later visits and
                // restarts count down to the same moment instead of restarting the offer.
                if (SpUtils.get(getContext(), "SP_LIMIT_TIME", Long.valueOf(-1L)).longValue() == -1L) {
                    //第一次初始化
                    long timeDiff = AppConfigHolder.appCoreHolder.getCore().getViewOffer().time * 60 * 60 * 1000;
                    long expireTime = System.currentTimeMillis() + timeDiff;
                    SpUtils.put(getContext(), "SP_LIMIT_TIME", expireTime);
                }
                ViewOffer viewOffer = AppConfigHolder.appCoreHolder.getCore().getViewOffer();
                long expireTime = SpUtils.get(getContext(), "SP_LIMIT_TIME", -1L);
                // Once the stored expiry has passed, the banner stays hidden. It is never reset
                // here because the stored value is no longer -1.
                if (viewOffer == null || System.currentTimeMillis() > expireTime) {
                    limitLayout.setVisibility(View.GONE);
                } else {
                    limitLayout.setVisibility(View.VISIBLE);
                    // originalPrice is shown when present. A null or empty value falls back to
                    // iap.
                    if (viewOffer.originalPrice == null || TextUtils.isEmpty(viewOffer.originalPrice)) {
                        limitPriceTV.setText(viewOffer.iap);
                    } else {
                        limitPriceTV.setText(viewOffer.originalPrice);
                    }
                    limitCountTV.setText(viewOffer.effect + " Followers");
                    // The label shows 100 minus discount. For example, discount = 30 is shown as
                    // "70%".
                    limitDiscountTV.setText((100 - viewOffer.discount) + "%");

                    limitLayout.setOnClickListener(view1 -> onBuyClick(view1));
                    // Counts down the time left to the stored expiry, ticking every 1000 ms. That
                    // time is positive because expired offers take the hidden branch above.
                    limitCountDownTimer = new CountDownTimer(expireTime - System.currentTimeMillis(), 1000) {
                        @Override
                        public void onTick(long l) {
                            TaskExecutor.instance.runTask(() -> updateCountDown(l));
                        }

                        @Override
                        public void onFinish() {
                            TaskExecutor.instance.runTask(() -> hideLimitLayout());
                        }

                        private void updateCountDown(long l) {
                            // The bound views may be null by the time a tick or the finish is
                            // delivered, so both updates return early instead of touching them.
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
     * Delivered on the main thread. Only "PayPalRedirect" events open their content as a link.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paypal(GeneralEvent event) {
        if ("PayPalRedirect".equals(event.getEvent())) {
            LinkHelper.openLink(getContext(), event.getContent());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only acts when the fragment becomes visible and is attached. Hiding it does nothing
        // here.
        if (isVisibleToUser && isAdded()) {
            if (tikTokSession != null && tikTokSession.isLogin()) {
                refreshUserInfo();
            }
            if (AppState.hasFreeTab) {
                if (prdViewPager != null) {
                    // The pager is moved to the first page only when the adapter has at least one
                    // page.
                    if (prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0) {
                        prdViewPager.setCurrentItem(0);
                        EventBus.getDefault().post("toShowFree");

                    }
                }
            }
            // Runs once at least three ads have been counted, and only while bigSaleShown is
            // false. Setting it at the end keeps it from repeating until that flag is cleared.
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

                // The sale stage and count are reset to 0 before "needShowBigSale" is posted, so
                // the sale starts from its first stage.
                AppConfigHolder.appCoreHolder.getCore().setSaleStage(0);
                AppConfigHolder.appCoreHolder.getCore().setSaleCount(0);
                AppConfigHolder.appCoreHolder.getCore().setNeedShowSale(true);
                EventBus.getDefault().post("needShowBigSale");
                EventBus.getDefault().post(new TabJumpEvent("", 1, 0));
                AppState.bigSaleShown = true;
            }

            if (AppConfigHolder.appCoreHolder.getCore().getLowLimitOffer() != null) {
                // After the dialog is shown the shared task counter is reset to 0, so the next
                // dialog needs another getTaskCount() tasks.
                if (CommonGlobals.taskCount >= AppConfigHolder.appCoreHolder.getCore().getLowLimitOffer().getTaskCount()) {
                    showLowLimitDialog(AppConfigHolder.appCoreHolder.getCore().getLowLimitOffer());
                    CommonGlobals.taskCount = 0;
                }
            }
            // The page view is tracked as an idle task so it does not delay the work above.
            TaskExecutor.instance.runTaskIdle(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("country_zip_code", CountryCodeUtils.getCountryCode(getResources()));
                        data.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                        data.put("page_url", "post_page");
                        data.put("page_url_parameter", "title=followers");
                        AnalyticsTracker.Companion.getTracker().trackPageView(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Written when a login starts and read later by the async callbacks and the timeout. A new
     * search overwrites it, so late callbacks use the latest name.
     */
    private String username;
    /**
     * Non-null only while a login timeout is pending. Both login callbacks cancel it and set it to
     * null.
     */
    private CountDownTimer loginTimer;
    /**
     * Acts as a "login finished" flag for the timeout. false means the login is still waiting.
     */
    private boolean isLimitShown = false;


}
