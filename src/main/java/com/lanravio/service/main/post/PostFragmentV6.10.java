package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import androidx.core.app.JobIntentService;

import butterknife.BindView;
import butterknife.OnClick;
import com.lanravio.common.utils.CountryUtils;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.utils.app.AppContext;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.config.AppConfig;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.ViewOffer;
import com.lanravio.service.main.adapter.PostAdapter;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.utils.ClickUtils;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.UiThreadUtils;
import com.lanravio.service.utils.report.EventReporter;
import com.lanravio.service.utils.report.ReportEvent;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import java.util.Comparator;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {

    private List<String> categories;
    private String category;
    TikTokSessionNew tikTokSession;
    private String username;
    private CountDownTimer loginTimer;
    @BindView(R.id.k4)
    EditText etUserName;
    PostAdapter adapter;
    private boolean isLimitShown;

    public void handleOffer(final ViewOffer offersBean, final boolean isShowAutoViewsDialog) {
        // Repeated taps inside the fast-click window are ignored.
        if (ClickUtils.INSTANCE.isFastClick()) {
            return;
        }
        // With no loaded category, "TikTok_Popular" is used, otherwise the first one. categories
        // must be non-null.
        if (categories.isEmpty()) {
            category = "TikTok_Popular";
        } else {
            category = categories.get(0);
        }

        // Built from the current session, which must hold user info and stats. The id is the
        // profile link formed from the unique id.
        FeedTask.Media media = new FeedTask.Media();
        media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
        media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
        media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
        media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
        media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");

        // Every branch sends a like count of "0". Coin offers with no offer_id open the free-views
        // dialog, and other coin offers and iap offers open the popup. Other types do nothing.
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

    @OnClick({R.id.k8, R.id.k2})
    public void toLogin() {
        if (!isLoggedIn()) {
            startLogin();
        } else {
            showAccountSheet();
        }
    }

    @Subscribe
    public void showNoThisUserTip(String tipType) {


        // Each tip type is checked on its own, and all UI work is posted to the main thread.
        if ("private_tip".equals(tipType)) {
            UiThreadUtils.INSTANCE.runOnUiThread(() -> {
                if (isAdded()) {
                    ToastUtils.show(getString(R.string.mo));
                }
            });
        }
        if ("user404".equals(tipType)) {
            // Nothing is shown for this case.
            UiThreadUtils.INSTANCE.runOnUiThread(() -> {
            });

        }

        if ("no_this_user".equals(tipType)) {

            UiThreadUtils.INSTANCE.runOnUiThread(() -> {
                if (!isAdded()) {
                    return;
                }
                // This runs later on the UI thread, and getString and the dialog need an attached
                // fragment with a Context.
                if (getContext() == null) {
                    return;
                }
                etUserName.setText("");
                String title = getString(R.string.iz);
                String button = getString(R.string.it);
                String un = username;
                if (un == null || un.isEmpty()) {
                    return;
                }
                // The "x1" token in the message is replaced with the handle, which always carries
                // a leading "@", for example "alice" becomes "@alice".
                if (!un.contains("@")) {
                    un = "@" + un;
                }
                String message = getString(R.string.is);
                message = message.replace("x1", un);
                DialogUtils.showUserNotFoundDialog(getContext(), button, message, title, username, new DialogUtils.OnUserNameConfirmListener() {

                    @Override
                    public void onConfirm(String str) {

                        isLimitShown = true;

                        // Stops any pending login countdown so it does not finish after the name
                        // has been accepted here.
                        if (loginTimer != null) {
                            loginTimer.cancel();
                            loginTimer = null;
                        }
                        // A failed report is only logged and does not block the session update
                        // below.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("country_zip_code", CountryUtils.getCountryZipCode(getResources()));
                            jsonObject.put("page_url_parameter", "title=post_page");
                            jsonObject.put("page_url", "post_page");
                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(AppContext.get()));
                            jsonObject.put("result", "LOGIN_SUCCESS_OTHER");
                            jsonObject.put("username", str);
                            jsonObject.put("error_reason", "404");
                            EventReporter.Companion.getInstance().report(ReportEvent.LOGIN_SUCCESS_OTHER, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The id is the current time in milliseconds, so each confirmation gives a
                        // new id, and all counts start at zero.
                        UiThreadUtils.INSTANCE.runOnUiThread(() -> {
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

                            // The not-normal login flag is stored in the session and in AppConfig
                            // before "tiktokLoginSuccess" is posted, so subscribers read the new
                            // state.
                            if (tikTokSession != null) {
                                tikTokSession.putTikTokUserInfo(userInfo, false, false);
                                tikTokSession.putIsLoginNormal(false);
                                AppConfig.loginNormal = false;
                                EventBus.getDefault().post("tiktokLoginSuccess");
                            }
                        });
                    }
                });

                // Cleared right after the dialog is shown, so a repeated "no_this_user" event
                // finds an empty name and returns without opening a second dialog.
                username = "";
            });


        }
    }

    /**
     * Offers are ordered by the first buy count that is positive on o1, checked in the order
     * follow, like, view, comment, and o2 is compared on that same field. A null on either side,
     * or an o1 with no positive count, makes the pair equal. For example, follow counts 500
     * against 1000 give -500, so the smaller pack sorts first.
     */
    static class OfferComparator implements Comparator<Offer> {

        @Override
        public int compare(Offer o1, Offer o2) {
            if (o1 == null || o2 == null) {
                return 0;
            } else if (o1.getBuyFollow() > 0) {
                return o1.getBuyFollow() - o2.getBuyFollow();
            } else if (o1.getBuyLike() > 0) {
                return o1.getBuyLike() - o2.getBuyLike();
            } else if (o1.getBuyView() > 0) {
                return o1.getBuyView() - o2.getBuyView();
            } else if (o1.getBuyComment() > 0) {
                return o1.getBuyComment() - o2.getBuyComment();
            }

            return 0;
        }
    }
}
