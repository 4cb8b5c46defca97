package com.lanravio.service.main.post;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.post.repository.OrderRepository;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.ui.base.BaseFragment;
import com.lanravio.service.util.AccountUtils;
import com.lanravio.service.util.TaskExecutor;
import com.lanravio.service.util.analytics.AnalyticsTracker;
import com.lanravio.service.util.analytics.EventName;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.guide.GuideDialog;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import g.a.s.b;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment {

  MediaAdapter adapter;
  private OrderRepository buyPresenter;
  TikTokSessionNew tikTokSession;
  private List<Offer> pendingOffers;
  private PopupWindow orderPopup;
  private Offer currentOffer;
  private Offer limitOffer;
  private CountDownTimer pendingTimer;
  private String category;
  @BindView(R.id.a9f)
  TextView tvLike;
  private ItemClickNewEvent clickEvent;
  private AppSettingViewModel settingViewModel;

  @BindView(R.id.a8t)
  NumberAnimTextView coinNum;

  GuideDialog guideDialog;

  /**
   * Orders offers ascending by amount. The field compared is chosen from o1 alone: the first of
   * follow, like, view, comment that is positive in o1. If o1 has none positive, or either offer
   * is null, they compare equal.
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
   * Writes the price line for currentOffer by offerType. The bonus per amount is amount * (100 -
   * getVipDisCount()) / 100, truncated. With a discount of 30 and 1000 likes, the bonus is 700 and
   * the text shows 1700. Unknown types fall back to the generic price strings and reveal
   * tvPriceReal.
   */
  private void applyOfferPriceText(
      TextView tvPrice, TextView tvPriceReal, TextView tv_free_tips, String offerType) {
    tvPrice.setVisibility(View.VISIBLE);
    tvPriceReal.setVisibility(View.GONE);
    // With no original price the templates are filled without a price; otherwise num becomes c1.
    String num = currentOffer.getOriginalPrice();
    String usd = currentOffer.getIap();
    if (num == null || num.isEmpty()) {
      int vipDiscount = 100 - currentOffer.getVipDisCount();
      int freeFollow = currentOffer.getBuyFollow() * vipDiscount / 100;
      int freeLike = currentOffer.getBuyLike() * vipDiscount / 100;
      int freeView = currentOffer.getBuyView() * vipDiscount / 100;
      // A discount of 100 or more would give a zero or negative bonus, so bonuses are forced to 0.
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
    // Subscription tips show the original price when present, else the iap value.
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

  private void showOrderPopup() {
    if (orderPopup == null) {
      View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ay, null);
      // Built once and reused. Focusable, so it takes touches until dismissed.
      orderPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      orderPopup.setOutsideTouchable(false);
      orderPopup.setClippingEnabled(false);
      contentView.setBackgroundDrawable(null);
      contentView.findViewById(R.id.za).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            // Reset before dismiss; onDismiss resets again, so resetOrderState runs twice on this
            // path.
            resetOrderState();
            if (orderPopup != null) {
                orderPopup.dismiss();
            }
            if (clickEvent != null && clickEvent.orderItem != null) {
              // Offers without a type never reach showOfferPopup.
              if (clickEvent.orderItem.getType() == null) return;
              showOfferPopup(clickEvent.orderItem, pendingOffers);
            }
        }
      });
    }

    // Re-registered on every call so a reused popup keeps the same dismiss handling.
    orderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        resetOrderState();
      }
    });
    // Showing again while visible would fail, and refreshOrderState must not run twice.
    if (orderPopup.isShowing()) return;
    refreshOrderState();
    orderPopup.showAtLocation(tvLike, Gravity.CENTER, 0, 0);
  }

  /**
   * Routes a tapped offer. Paid offers open the offer popup, after a coin balance check for coin_
   * types. Free offers submit a free request for the current account.
   */
  private void purchaseOffer(Offer offer, List<Offer> list) {
    if (offer == null) return;
    // With a null or empty list, pendingOffers keeps whatever the previous call left.
    if (list != null && list.size() > 0) {
      if (this.pendingOffers == null) {
        this.pendingOffers = new ArrayList<>();
      }
      // Cleared so offers from an earlier tap don't mix with this type.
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

    // An offer counts as free if either isFree() is set or its type is free.
    if (!offer.isFree() && !"free".equals(offer.getType())) {
      if (offer.getType() != null && offer.getType().startsWith("coin_")) {
        // The balance is checked only once app settings have loaded; before that, coin offers pass
        // through.
        if (settingViewModel != null && settingViewModel.getAppSettings() != null) {
          try {
            if (mUser != null && offer.getCoin() > mUser.coins) {
              showBuyFailPopup();
              return;
            } else {
              // With no user, falls back to the displayed balance with commas stripped, so 1,250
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
      // Returns silently for untyped paid offers; no popup is shown.
      if (offer.getType() == null) return;
      showOfferPopup(offer, pendingOffers);
      return;
    }

    // Media describes the receiving account and is handed both to the request and to the
    // BuySuccessEvent.
    final FeedTask.Media media = new FeedTask.Media();
    if (AccountUtils.instance.isInstagram()) {
      media.setId(InstagramUtils.getCurrentInsName());
      media.setPicture(InstagramUtils.getCurrentInsUserIcon());
      media.setUser_id(InstagramUtils.getCurrentInsId());
      media.setUser_name(InstagramUtils.getCurrentInsUserName());
      media.setFollowerCount(String.valueOf(InstagramUtils.getCurrentInsUser().getFollower_count()));
      media.setLikeCount("0");
    } else {
      // The id holds the profile address built from the TikTok unique id.
      media.setId("https://www.tiktok.com/@" + tikTokSession.getUserInfo().getUser().getUniqueId());
      media.setPicture(tikTokSession.getUserInfo().getUser().getAvatarMedium());
      media.setUser_id(tikTokSession.getUserInfo().getUser().getId());
      media.setUser_name(tikTokSession.getUserInfo().getUser().getUniqueId());
      media.setFollowerCount(tikTokSession.getUserInfo().getStats().getFollowerCount() + "");
      media.setLikeCount("0");
    }

    buyPresenter.requestFreeViews(new Observer<BaseBean<String>>() {
      @Override
      public void OnDisposable(b disposable) {
      }

      @Override
      public void OnSuccess(BaseBean<String> bean) {
        // Local state is updated before events are posted, so listeners see the claim already
        // consumed.
        AppState.freeClaimed = false;
        AppConfigHolder.Companion.getInstance().getSettings().user.is_new = false;
        settingViewModel.refreshAppSetting();
        showSuccessDialog(0);
        EventBus.getDefault().post("startToReqUserInfo");
        EventBus.getDefault().post("freeViewsSuccess");
        EventBus.getDefault().post("buyViews");
        EventBus.getDefault().post(new BuySuccessEvent("TikTok_Popular", media));
        TaskExecutor.executor.runDelayed(new Runnable() {
          @Override
          public void run() {
            // nextInt(6) yields 0..5, so randomDelay lands in 5..10.
            AppState.randomDelay = new Random().nextInt(6) + 5;
            EventBus.getDefault().post("accountUP");
          }
        }, AppConfigHolder.Companion.getInstance().getAccountUpdateDelay() * 1000);

        // Guide completion errors are swallowed so they can't block the success flow.
        try {
              if (guideDialog != null) {
                  guideDialog.finishGuide();
              }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Analytics are built off the calling thread. The username is added only when the whole
        // session chain is non-null.
        TaskExecutor.executor.runInBackground(new Runnable() {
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
        TaskExecutor.executor.runInBackground(new Runnable() {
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
    }, AccountUtils.instance.isInstagram() ? "instagram_follow" : "tiktok_app",
        "TikTok_Popular", media,
        AccountUtils.instance.isInstagram() ? InstagramUtils.getCurrentInsId() :
            tikTokSession.getUserInfo().getUser().getId());
  }

  private void showSuccessDialog(final int buyType) {

    // The response can arrive after the fragment is detached; no dialog is built then.
    if (getContext() == null) return;
    if (!isAdded()) return;

    final Dialog dialog = new Dialog(getContext());
    Window window = dialog.getWindow();
    window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    WindowManager.LayoutParams lp = window.getAttributes();
    // -1 is MATCH_PARENT width, -2 is WRAP_CONTENT height.
    lp.width = -1;
    lp.height = -2;
    window.setAttributes(lp);
    View view = LayoutInflater.from(getContext()).inflate(R.layout.h1, null);
    SimpleDraweeView sdv_gif = view.findViewById(R.id.et);

    view.findViewById(R.id.ed).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick( View v) {
          if (dialog != null) {
            dialog.dismiss();
            // buyType 0 (the free claim) only closes the dialog. Other types hide the big sale and
            // post needShowBigSale once the limited offer's time has run out.
            if (buyType == 0) return;
            if (limitOffer != null && limitOffer.getLimitTime() <= 0) {
              AppConfigHolder.Companion.getInstance().setShowBigSale(false);
              EventBus.getDefault().post("needShowBigSale");
            }
          }
      }
    });
    dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // Back press and outside taps are ignored, so the button is the only way to close.
    dialog.setCancelable(false);
    dialog.show();
  }

}
