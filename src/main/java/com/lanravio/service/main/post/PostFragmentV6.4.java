package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.PopupWindowCompat;

import butterknife.BindView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.MyCommonApplication;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.common.utils.EmailUtils;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.InsUserInfo;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.utils.AccountUtils;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.track.AnalyticsTracker;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import g.a.s.b;
import java.util.List;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {

    @BindView(R.id.tq)
    LinearLayout llLoginTip;

    @BindView(R.id.k4)
    EditText etUserName;

    @BindView(R.id.aae)
    ImageView userIcon;

    @BindView(R.id.a9m)
    TextView tvNickName;

    @BindView(R.id.aad)
    ConstraintLayout userCountsLayout;

    @BindView(R.id.a96)
    TextView tvFollower;

    @BindView(R.id.a9f)
    TextView tvLike;

    @BindView(R.id.rq)
    TextView labelLike;

    @BindView(R.id.a_j)
    TextView tvVideos;

    @BindView(R.id.tp)
    ConstraintLayout llLoginInfo;

    @BindView(R.id.fq)
    LinearLayout chooseLanguage;

    TikTokSessionNew tikTokSession;

    MediaAdapter mediaAdapter;

    private PopupWindow languagePopup;

    private List<Offer> offers;
    private Offer limitOffer;


    /**
     * Shows the bind-email dialog, or, when an email is already bound, calls showSuccessDialog(3)
     * and returns without building a dialog.
     */
    private void showBindEmailDialog(int from) {
        if (isEmailBound()) {
            showSuccessDialog(3);
            return;
        }

        // A Dialog needs a context; a detached fragment has none, so nothing is shown.
        if (getContext() == null) {
            return;
        }
        Dialog dialog = new Dialog(getContext());
        Window win = dialog.getWindow();
        // The decor is made transparent and the window stretched to full size, so only the
        // inflated layout's own background is drawn.
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        View container = LayoutInflater.from(getContext()).inflate(R.layout.b0, null);
        SimpleDraweeView draweeView = container.findViewById(R.id.et);
        EditText etEmail = container.findViewById(R.id.k2);
        // This stored email is the one written on the last successful bind; the confirm button
        // compares against it to skip an identical rebind.
        String email = SpUtils.getString(getContext(), "SP_USER_EMAIL", "");
        // The field is prefilled only when the config flag is on and an email is stored, with the
        // caret placed at the end of the text.
        if (AppConfigHolder.instance.getConfig().isEmailPrefillEnabled() && !TextUtils.isEmpty(email)) {
            etEmail.setText(email);
            etEmail.setSelection(etEmail.getText().length(), etEmail.getText().length());
        }
        container.findViewById(R.id.e6).setOnClickListener(new View.OnClickListener() {
            // On success, both preference keys are written before the success dialog is queued.
            // Both callbacks post to the UI thread because they touch dialogs and config.
            private void bindEmail(String em) {
                RepositoryNewNew.getInstacne().bindEmail(new Observer<BaseBean<String>>() {
                    @Override
                    public void OnSuccess(BaseBean<String> data) {
                        SpUtils.put(getContext(), "SP_USER_EMAIL", em);
                        SpUtils.put(getContext(), "SP_IF_BIND_EMAIL", true);
                        TaskExecutor.executor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBindSuccessDialog();
                            }
                        });

                    }


                    @Override
                    public void OnFail(String msg) {
                        TaskExecutor.executor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed bind only runs the big-sale step, and only when a
                                // limited offer is set and its limit time is zero or below.
                                if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
                                    AppConfigHolder.instance.getConfig().setBigSalePending(false);
                                    org.greenrobot.eventbus.c.c().l("needShowBigSale");

                                }
                            }
                        });
                    }

                    @Override
                    public void OnDisposable(b d) {
                    }

                    @Override
                    public void OnCompleted() {
                    }
                }, em);
            }

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The tracking hook is called on every return path of this handler, including this
                // early exit for a fast second tap.
                if (DimensionUtil.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String em = etEmail.getText().toString();
                // Empty or malformed input leaves the dialog open and only shows a toast.
                if (!TextUtils.isEmpty(em) && EmailUtils.isEmail(em)) {

                    // An unchanged email skips the network call and goes straight to the big-sale
                    // step that a failed bind would take. The dialog is dismissed in both cases
                    // without waiting for the bind result.
                    if (!em.equals(email)) {
                        TaskExecutor.executor.runInBackground(() -> {
                            bindEmail(em);
                        });
                    } else {
                        if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
                            AppConfigHolder.instance.getConfig().setBigSalePending(false);
                            org.greenrobot.eventbus.c.c().l("needShowBigSale");

                        }
                    }
                    dialog.dismiss();
                } else {
                    try {
                        // getString throws IllegalStateException once the fragment is detached, so
                        // the toast is guarded.
                        ToastUtils.show(getString(R.string.d7));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The event is sent for every tap that passes the double-click check, valid or
                // not, and carries the raw text typed. getResources also throws when detached, and
                // that is swallowed here.
                TaskExecutor.executor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject obj = new JSONObject();
                            obj.put(TrackKeys.instance.elementTypeKey(), "BUTTON");
                            obj.put(TrackKeys.instance.elementNameKey(), "BIND_EMAIL_CONFIRM");
                            obj.put(TrackKeys.instance.moduleKey(), "BIND_EMAIL");
                            obj.put("page_url", "post_page");
                            obj.put("country_zip_code", CountryCodeUtils.getZipCode(getResources()));
                            obj.put("deviceId", DeviceUtil.getDeviceId(AppContext.instance.getContext()));
                            obj.put("email", em);

                            AnalyticsTracker.instance.getTracker().track(obj);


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
     * This dialog cannot be cancelled, so its button is the only way out. That keeps the big-sale
     * step tied to closing it.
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
                    AppConfigHolder.instance.getConfig().setBigSalePending(false);
                    org.greenrobot.eventbus.c.c().l("needShowBigSale");

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * countryNames and countryCodes are read as parallel arrays: the clicked position indexes
     * both, so they must keep the same length and order.
     */
    private void showLanguagePopup() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.gq, null);
        languagePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final String[] countryNames = CountryCodeUtils.countryNames;
        final String[] countryCodes = CountryCodeUtils.countryCodes;
        ListView listView = popView.findViewById(R.id.uh);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.dc, R.id.a_a, countryNames);
        listView.setAdapter(adapter);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        languagePopup.setBackgroundDrawable(new BitmapDrawable());
        languagePopup.setClippingEnabled(false);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setFocusable(true);
        languagePopup.setContentView(popView);
        // The popup is start-aligned under chooseLanguage and shifted 20 dp toward the start; at
        // density 3.0 that is -60 px.
        PopupWindowCompat.showAsDropDown(languagePopup, chooseLanguage, -DimensionUtil.dp2px(20), 0, Gravity.START);
        popView.setOnClickListener(view -> onClosePopupClick(view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once detached, no locale is applied; only the tracking call runs.
                if (getContext() == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                String languageCode = countryCodes[position];
                // The chosen code is stored first, then applied to the application context rather
                // than the activity.
                CountryCodeUtils.countryCode = languageCode;
                CountryCodeUtils.applyLocale(MyCommonApplication.getAppContext());

                if (languagePopup != null) {
                    languagePopup.dismiss();
                }
                org.greenrobot.eventbus.c.c().l("activity_reset");
                // Restart from the splash screen so the new locale is applied everywhere
                Intent intent = new Intent(getContext(), SplashV2Activity.class);
                // Clearing the task leaves no activity built with the old locale. The "reCreate"
                // extra marks this start as a restart, and the zero transition below hides the
                // switch.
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
     * Fills the header from the Instagram or TikTok account. When logged in but the profile data
     * is incomplete, or the fragment is not attached, the views are left as they were.
     */
    private void refreshUserInfo() {

        if (AccountUtils.instance.isInstagramMode()) {
            if (insAccount.hasAccessCookie()) {
                InsUserInfo userInfo = insAccount.getCurrentInsUser();
                // getString below needs an attached fragment, hence the isAdded check.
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
                    // A null name becomes "", so the label shows "@" alone. The "@" is added only
                    // when it is not already there.
                    if (name == null) {
                        name = "";
                    }
                    if (!name.startsWith("@")) {
                        name = "@" + name;
                    }
                    tvNickName.setText(name);

                    tvFollower.setText(String.valueOf(userInfo.getFollower_count()));
                    // In this mode the middle counter shows the media count under its own label;
                    // the TikTok branch reuses the same view for hearts with a different label.
                    tvLike.setText(String.valueOf(userInfo.getMedia_count()));
                    labelLike.setText(getString(R.string.mh));
                    // tvVideos holds the following count in both modes, not a video count.
                    tvVideos.setText(String.valueOf(userInfo.getFollowing_count()));
                    ((com.bumptech.glide.h_2) ((com.bumptech.glide.h_2) com.bumptech.glide.b.u(this)
                            .r(userInfo.getProfile_pic_url()).c())
                            .a(com.bumptech.glide.o.f_2.q0(new com.bumptech.glide.load.r.d.k_2()))
                            .a0(R.mipmap.ch)).B0(userIcon);
                }
            } else {
                llLoginTip.setVisibility(View.VISIBLE);

                // When logged out in Instagram mode, the username input is hidden; the TikTok
                // branch shows it.
                etUserName.setVisibility(View.GONE);

                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }
        } else {
            if (tikTokAccount.isLogin()) {
                TikTokUserInfoNew.UserInfo userInfo = tikTokSession.getUserInfo();
                // Stats and user are both read below, so each must be present before any view is
                // changed.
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

                    tvFollower.setText(userInfo.getStats().getFollowerCount());
                    tvLike.setText(userInfo.getStats().getHeartCount());
                    labelLike.setText(getString(R.string.g5));
                    tvVideos.setText(userInfo.getStats().getFollowingCount());
                    ((com.bumptech.glide.h_2) ((com.bumptech.glide.h_2) com.bumptech.glide.b.u(this)
                            .r(userInfo.getUser().getAvatarMedium()).c())
                            .a(com.bumptech.glide.o.f_2.q0(new com.bumptech.glide.load.r.d.k_2()))
                            .a0(R.mipmap.ch)).B0(userIcon);
                }
            }
            else {
                llLoginTip.setVisibility(View.VISIBLE);

                // Unlike the Instagram branch, a logged-out TikTok account gets the username field
                // shown.
                etUserName.setVisibility(View.VISIBLE);

                llLoginInfo.setVisibility(View.GONE);
                tvNickName.setVisibility(View.GONE);
                userIcon.setImageResource(R.mipmap.ch);
            }

        }



    }


}
