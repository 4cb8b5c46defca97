/*
 * Looks a TikTok username up on the profile detail address and turns the answer into a login.
 * loginNewV4 queues the request on OkHttp; the answer decides between four failure reasons and a
 * success that stores the profile in TikTokSessionNew and queues MyBackJobService to fetch the
 * posts. The running call and the progress dialog are shared fields, read and cleared from OkHttp
 * threads and the main thread, so each is copied to a local and nulled before use.
 * pubCloseWebDialog cancels the running call, after which onFailure stays silent.
 */
package com.lanravio.service.tiktok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CommonInitializer;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.utils.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs a TikTok account in by looking its profile up on TikTok (the "tiktok.base.url" setting): a
 * found public profile becomes the TikTok session. Failures name their reason: "no_this_user",
 * "private_tip" (both also posted on the event bus), "user_info_empty" or "request_fail".
 */
public class TikTokAppNew {
    /**
     * Volatile because OkHttp's callback thread and the main thread both set and read these.
     */
    private volatile ProgressDialog progressDialog;
    private volatile Call lookup;

    public interface OnLoginCallV3 {
        void onSuccess();

        void onFail(String errorReason);
    }

    /** TikTok's address: the "tiktok.base.url" setting, else the public site. */
    public static String baseUrl() {
        // A JVM system property, so it can be pointed at another host without changing code.
        return System.getProperty("tiktok.base.url", "https://www.tiktok.com/");
    }

    /** Shows the progress dialog of a lookup. */
    public void initDialog(Activity activity) {
        // Any dialog still open is closed first so two never stack.
        pubCloseProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Looks username up off the main thread and calls back on that thread; closeProgress closes the
     * progress dialog once the answer is in.
     */
    public void loginNewV4(Context context, String username, OnLoginCallV3 callback, boolean closeProgress) {
        HttpUrl url = HttpUrl.get(baseUrl() + "api/user/detail/").newBuilder().addQueryParameter("uniqueId", username).build();
        Call call = CommonInitializer.INSTANCE.getHttpClient().newCall(new Request.Builder().url(url).build());
        // Kept so pubCloseWebDialog can cancel this call; a newer lookup replaces it.
        lookup = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call ends quietly, matching the promise that cancelling brings no
                // callback.
                if (!call.isCanceled()) {
                    finish(closeProgress);
                    callback.onFail("request_fail");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before closing; the status code stays readable on the
                // closed response.
                String body = response.body().string();
                response.close();
                // The dialog is closed before the outcome is chosen, so every branch below leaves
                // it closed.
                finish(closeProgress);
                // A 404 means TikTok has no such user; it is reported to the callback and posted
                // on the bus.
                if (response.code() == 404) {
                    callback.onFail("no_this_user");
                    EventBus.getDefault().post("no_this_user");
                    return;
                }
                TikTokUserInfoNew.UserInfo userInfo = null;
                // A body that does not parse leaves userInfo null and falls into the empty-info
                // branch.
                try {
                    TikTokUserInfoNew answer = new Gson().fromJson(body, TikTokUserInfoNew.class);
                    userInfo = answer == null ? null : answer.getUserInfo();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (!response.isSuccessful() || userInfo == null || userInfo.getUser() == null || userInfo.getStats() == null) {
                    // E.g. a 500 gives "request_fail", a 200 without stats gives
                    // "user_info_empty"; the body goes out in an HtmlEvent.
                    String reason = response.isSuccessful() ? "user_info_empty" : "request_fail";
                    EventBus.getDefault().post(new HtmlEvent(username, reason, body));
                    callback.onFail(reason);
                } else if (userInfo.getUser().isPrivateAccount()) {
                    callback.onFail("private_tip");
                    EventBus.getDefault().post("private_tip");
                } else {
                    // Stored as a normal login without the update event; the callback's success
                    // tells the caller instead.
                    new TikTokSessionNew(context).putTikTokUserInfo(userInfo, true, false);
                    // the account's posts are fetched for the post picker
                    Intent intent = new Intent(context, MyBackJobService.class).putExtra("TIKTOK", userInfo);
                    // Job id 10 groups this work in JobIntentService; the posts arrive later in
                    // storage.
                    JobIntentService.enqueueWork(context, MyBackJobService.class, 10, intent);
                    callback.onSuccess();
                }
            }
        });
    }

    private void finish(boolean closeProgress) {
        // The call is done, so nothing is left for pubCloseWebDialog to cancel.
        lookup = null;
        if (closeProgress) {
            pubCloseProgress();
        }
    }

    /** Closes the progress dialog; any thread. */
    public void pubCloseProgress() {
        // Swapping to a local first means two threads can't both dismiss the same dialog; dismiss
        // itself runs on the main thread.
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            TaskExecutor.INSTANCE.runOnMain(dialog::dismiss);
        }
    }

    /** Gives up the lookup in progress (no callback follows) and closes its dialog; any thread. */
    public void pubCloseWebDialog() {
        // Same swap as the dialog, so the call is cancelled once.
        Call call = lookup;
        lookup = null;
        if (call != null) {
            call.cancel();
        }
        pubCloseProgress();
    }

    /**
     * Same as pubCloseWebDialog.
     */
    public void destroyWeb() {
        pubCloseWebDialog();
    }

    /** Whether a TikTok account is logged in. */
    public boolean isLogin() {
        // A new session is made each time, so the answer always reflects what is in storage now.
        return new TikTokSessionNew(AppContext.instance.getContext()).isLogin();
    }
}
