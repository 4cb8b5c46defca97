package com.lanravio.service.main.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.core.app.JobIntentService;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.AppContext;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.fragment.BaseFragment;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.Offer;
import com.lanravio.service.data.bean.reponse.TabInfos;
import com.lanravio.service.data.bean.request.PaymentRequest;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.BuySuccessEvent;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.entity.ItemClickNewEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.account.HelpCenterActivity;
import com.lanravio.service.main.adapter.MediaAdapter;
import com.lanravio.service.main.post.offer.OfferAdapter;
import com.lanravio.service.main.post.order.OrderRepository;
import com.lanravio.service.service.MyBackJobService;
import com.lanravio.service.state.AppState;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.utils.AccountUtils;
import com.lanravio.service.utils.ContactHelper;
import com.lanravio.service.utils.TaskExecutor;
import com.lanravio.service.utils.track.AnalyticsTracker;
import com.lanravio.service.utils.track.EventName;
import com.lanravio.service.utils.track.TrackKeys;
import com.lanravio.service.widget.NumberAnimTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragmentV6 extends BaseFragment
{
	@BindView(R.id.a8t)
	NumberAnimTextView coinNum;
	@BindView(R.id.zq)
	ViewPager prdViewPager;
	@BindView(R.id.tl)
	LinearLayout llCoinWrapper;
	@BindView(R.id.nf)
	FrameLayout help;
	@BindView(R.id.vu)
	ImageView msgDot;

	private List<String> categories;

	TikTokSessionNew tikTokSession;
	MediaAdapter adapter;

	private String category, fromPage;

	private FeedTask.Media media;

	private String username;
	private AppSettingViewModel settingViewModel;


	private CountDownTimer loginTimer;

	private boolean isLimitShown;

	private OrderRepository buyPresenter;
	private ItemClickNewEvent clickEvent;
	private CountDownTimer pendingTimer;
	CountDownTimer countdownTimer;
	private OfferAdapter offerAdapter;
	private String offerId, buyType, prdType;
	private PopupWindow popupWindow;
	private TabInfos tabInfo;
	private List<String> paymentTypes;
	private int lastLevel;
	private PaymentRequest paymentRequest;
	private ImageView contactDot;


	/**
	 * Default thread mode delivers on the poster's thread, and views are touched here, so
	 * AppSettings must be posted on the main thread. appSettings.user must be non-null.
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
			coinNum.setText(String.valueOf(appSettings.user.coins));
		}
		lastLevel = appSettings.level;

		// Posted last, so listeners see coins and tabs already set.
		EventBus.getDefault().post("homeInitFinish");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void jumpEvent(MessageTabJumpEvent tabJumpEvent) {

		// Jumps are ignored while there are no pages or the index is out of range.
		if (prdViewPager != null && prdViewPager.getAdapter() != null && prdViewPager.getAdapter().getCount() > 0 && tabJumpEvent != null) {
			int index = tabJumpEvent.tabIndex;
			if (index < prdViewPager.getAdapter().getCount() && index >= 0) {
				prdViewPager.setCurrentItem(index);
			}
		}
	}

	/**
	 * The country code is added only while attached. The other fields are always sent.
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
	 * Cached settings are applied at once. Otherwise they arrive later by event or through the
	 * view model.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppConfigHolder.Companion configHolder = AppConfigHolder.Companion;
		if (configHolder.getInstance().getAppSettings() != null) {
			initViews(configHolder.getInstance().getAppSettings());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ef, container, false);
		ButterKnife.bind(this, rootView);


		tikTokSession = new TikTokSessionNew(AppContext.instance.getContext());
		paymentTypes = new ArrayList<>();
		AppConfigHolder appConfigHolder = AppConfigHolder.Companion.getInstance();
		tabInfo = appConfigHolder.getTabInfos();
		// Tab names are kept in list order. The list stays empty when no tab info is cached.
		if (tabInfo != null && tabInfo.getTabInfoList() != null) {
			for (int i = 0;i < tabInfo.getTabInfoList().size();i++) {
				paymentTypes.add(tabInfo.getTabInfoList().get(i).getName());
			}
		}
		settingViewModel = ViewModelProviders.of(getActivity()).get(AppSettingViewModel.class);
		settingViewModel.getAppSettings().observe(this, appSettings -> onSettingsLoaded(appSettings));


		llCoinWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {

				openActivity(CoinBuyActivity.class);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Runs for about ten seconds. Ticks are ignored and only onFinish acts.
		loginTimer = new CountDownTimer(10001, 1000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {

				// This runs on TaskExecutor, off the main thread. getResources() throws if the
				// fragment is detached by then, and the outer catch swallows that.
				TaskExecutor.instance.submit(new Runnable() {
					@Override
					public void run() {
						// on timeout, finish the login with a placeholder user
						if (!isLimitShown) {
							// isLimitShown turns true only after the placeholder is stored, so a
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
								if (tikTokApp != null) {
									tikTokApp.pubCloseProgress();
									tikTokApp.pubCloseWebDialog();
								}

								TikTokUserInfoNew.UserInfo userInfo = new TikTokUserInfoNew.UserInfo();
								TikTokUserInfoNew.UserInfo.User userBean = new TikTokUserInfoNew.UserInfo.User();
								// The id is the current epoch milliseconds as text, so fallbacks
								// made in different milliseconds get distinct ids. All counts
								// below start at zero.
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
								// With no context the job is skipped, but the session is still
								// updated below.
								if (getContext() != null){
									Intent intent = new Intent(getContext(), MyBackJobService.class);
									Bundle b = new Bundle();
									b.putSerializable("TIKTOK", userInfo);
									intent.putExtras(b);
									// JobIntentService needs one job id per service class, so 10
									// must match every other enqueue of MyBackJobService.
									JobIntentService.enqueueWork(getContext(), MyBackJobService.class, 10, intent);
								}

								if (tikTokSession != null) {
									tikTokSession.putTikTokUserInfo(userInfo, false, false);
									tikTokSession.putIsLoginNormal(false);

									// The pending flag is cleared before the post, so
									// "tiktokLoginSuccess" subscribers see login as no longer
									// pending.
									AppState.loginPending = false;

									EventBus.getDefault().post("tiktokLoginSuccess");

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
		return rootView;
	}

	/**
	 * This matches every String posted on the default bus, including "homeInitFinish" and
	 * "guideFree" from this fragment, so it runs on each onResume.
	 */
	@Subscribe
	public void needGuide(String needGuide) {
		SpUtils.put(getContext(),"hasGuideFree",Boolean.TRUE);
		MyApplication.enabled = true;
	}

	@OnClick(R.id.nf)
	public void helpPop() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.go, null);
		// Focusable, so the popup takes key and back presses. Outside touches dismiss it.
		PopupWindow pop = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

		contentView.setOnClickListener(view -> {
			pop.dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		});
		contactDot = contentView.findViewById(R.id.vu);
		// Mirrors the message dot into the popup.
		if (msgDot != null && msgDot.getVisibility() == View.VISIBLE) {
			contactDot.setVisibility(View.VISIBLE);
		}
		contentView.findViewById(R.id.ng).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				pop.dismiss();
				startActivity(new Intent(getActivity(), HelpCenterActivity.class));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		contentView.findViewById(R.id.qo).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The hide request is posted only when the dot was showing.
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
				TaskExecutor.instance.execute(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put(TrackKeys.instance.getTypeKey(),"BUTTON");
							jsonObject.put(TrackKeys.instance.getNameKey(),"CONTACTUS");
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
	 * Out-of-range indexes fall back to the first page. With no adapter, only negative ones are
	 * reset. The event's own index is overwritten.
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
	 * Timers are cancelled so onFinish cannot run after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (pendingTimer != null) {
			pendingTimer.cancel();
			pendingTimer = null;
		}
	}

	/**
	 * The click is tracked before the login checks, so it is recorded even when login is required
	 * first.
	 */
	@Subscribe
	public void onChildItemClick(ItemClickNewEvent event) {
		if (event == null) {
			return;
		}

		clickEvent = event;
		Offer orderItem = event.orderItem;
		if (orderItem.isFree() || "free".equals(orderItem.getType())) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(TrackKeys.instance.getTypeKey(),"BUTTON");
				jsonObject.put(TrackKeys.instance.getNameKey(),"free_package_click");
				jsonObject.put(TrackKeys.instance.getActionKey(),"free_package_use");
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
				jsonObject.put(TrackKeys.instance.getTypeKey(),"BUTTON");
				jsonObject.put(TrackKeys.instance.getNameKey(),orderItem.getOfferId());
				jsonObject.put(TrackKeys.instance.getActionKey(),"BUY_COMMODITY");
				jsonObject.put("country_zip_code",CountryCodeUtils.getCountryZipCode(getResources()));
				jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));

				jsonObject.put("task_name","commodity_click");
				jsonObject.put("offer_type",orderItem.getType());
				jsonObject.put("offer_id",orderItem.getOfferId());

				if (orderItem.getIap() != null && !orderItem.getIap().isEmpty()){
					// "$4.99" becomes 4.99. A value that won't parse is caught below and the click
					// still goes on.
					jsonObject.put("income",Double.valueOf(orderItem.getIap().replace("$","")));
				}
				AnalyticsTracker.Companion.getInstance().track(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (tikTokApp != null && !tikTokApp.isLogin() && !AccountUtils.instance.isLoggedIn()){
			toLogin();
			return;
		}
		// For this account type, free offers also need an access cookie.
		if (AccountUtils.instance.isLoggedIn()) {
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
		// Shown at most once per process, once the app has been opened three or more times. Tabs
		// are reset to the first one before the sale is announced.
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
		// Only after returning from "downWallet". The ad callback sends "120" as is, and settings
		// refresh on success.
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

	/**
	 * Registered from onStart until onDestroy, so events still arrive while stopped and after the
	 * view is destroyed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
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
		// For request 1018, result 1011 reports a failure and 1017 reloads settings.
		if (requestCode == 1018 && resultCode == 1011) {
			EventBus.getDefault().post("PayPalBuyFail");
		}
		if (requestCode == 1018 && resultCode == 1017) {
			settingViewModel.refreshAppSetting();
		}
		if (requestCode == 1013) {
			if (0 == resultCode && data != null
					&& data.hasExtra("originalJson")
					&& data.hasExtra("signature")) {
				// Needs paymentRequest set before the purchase started. Without it the result is
				// dropped.
				if (paymentRequest != null) {
					paymentRequest.setData(data.getStringExtra("originalJson"));
					paymentRequest.setSignature(data.getStringExtra("signature"));
					RepositoryNewNew.getInstacne().googlePayCallBack(new Observer<BaseBean<String>>() {

						@Override
						public void OnDisposable(Disposable d) {}

						@Override
						public void OnSuccess(BaseBean<String> stringBaseBean) {
							// User info is refreshed before tracking and the email dialog, then
							// "buyViews" and the success event go out with the current category
							// and media.
							EventBus.getDefault().post("startToReqUserInfo");

							try {

								JSONObject jsonObject = new JSONObject();
								jsonObject.put("country_zip_code",CountryCodeUtils.getCountryZipCode(getResources()));
								jsonObject.put("deviceId",DeviceUtil.getDeviceId(AppContext.instance.getContext()));

								jsonObject.put("prd_type",prdType);
								jsonObject.put("buy_type",buyType);
								jsonObject.put("offer_id",offerId);
								jsonObject.put("buy_result","SUCCESS");
								AnalyticsTracker.Companion.getInstance().track(EventName.BUY_SUCCESS,jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}



							showBindEmailDialog(3);
							EventBus.getDefault().post("buyViews");
							EventBus.getDefault().post(new BuySuccessEvent(category, media));
						}

						@Override
						public void OnFail(String msg) {
							// A failed server check shows the order popup instead.
							showOrderPopup();
						}

						@Override
						public void OnCompleted() {

						}
					}, paymentRequest);
				}
			}
		}

	}
}
