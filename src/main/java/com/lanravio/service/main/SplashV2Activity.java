/*
 * Builds the page pager only once the first settings arrive, then routes bus events. Page events
 * move the pager, and string events refresh the settings, start the order-card loop or open the
 * coin screen. Settings come from an AppSettingViewModel, whose refresh also updates
 * AppConfigHolder and, on request, leads to a ChangeCoinEvent sent back out. The buy-message loop
 * reads its cards and delay from AppConfigHolder on each round, so a new fetch changes what it
 * shows. The screen is on EventBus from the end of onCreate until onDestroy, so it gets events
 * while stopped too.
 */
package com.lanravio.service.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.RepositoryNewNew;
import com.lanravio.service.data.bean.reponse.OrderCard;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChangePageEvent;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.post.PostFragmentV6;
import com.lanravio.service.main.store.LotteryActivity;
import com.lanravio.service.review.ReviewFragment;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The launcher screen: a pager with the review page (0) and the post page (1, the page the pages' events
 * name), opened on the post page; the count of app opens; and the events the pages post to it.
 */
public class SplashV2Activity extends BaseActivity {
    /**
     * Filled once, on the first settings; the adapter reads this list, so its order fixes the page
     * numbers that events use.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager pager;
    private AppSettingViewModel settingViewModel;
    /** "showBuyMsg" shows and removes one card; the next is shown once it has gone (its delay plus its 1 s slide). */
    private final Runnable showBuyMsg = new Runnable() {
        @Override
        public void run() {
            // Posted before the check: when this runs on the main thread, a MAIN subscriber
            // handles the post during the call, so the card it removes is already gone when the
            // list is checked.
            EventBus.getDefault().post("showBuyMsg");
            List<OrderCard> cards = AppConfigHolder.Companion.getInstance().getOrderCards();
            if (cards != null && !cards.isEmpty()) {
                // Reschedules only while cards remain; for example, buyMsgDelay 3.5 gives 3500 +
                // 1000 = 4500 ms. A null or empty list ends the loop.
                pager.postDelayed(this, (long) (AppConfigHolder.Companion.getInstance().getBuyMsgDelay() * 1000.0) + 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        settingViewModel = ViewModelProviders.of(this).get(AppSettingViewModel.class);
        pager = findViewById(R.id.main_pager);
        // Each start of the app counts, kept across launches; a recreated screen is not a new start.
        if (savedInstanceState == null) {
            // SpUtils' default of 0 makes the first launch count 1.
            AppState.appOpenCount = SpUtils.get(this, "SP_APP_OPEN_COUNT", 0) + 1;
            SpUtils.put(this, "SP_APP_OPEN_COUNT", AppState.appOpenCount);
        }
        // The pages read the user's settings when their views are made, so they are given once the settings are held.
        settingViewModel.getAppSettings().observe(this, settings -> {
            // Every refresh sets the LiveData again; the existing adapter keeps later refreshes
            // from adding the pages twice.
            if (pager.getAdapter() != null) {
                return;
            }
            pages.add(ReviewFragment.Factory.create());
            pages.add(new PostFragmentV6());
            // With this behaviour, every page the adapter has created is resumed, and only
            // setUserVisibleHint tells a page it is the current one.
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return pages.get(position);
                }

                @Override
                public int getCount() {
                    return pages.size();
                }
            });
            pager.setCurrentItem(1);
        });
        findViewById(R.id.btn_lottery).setOnClickListener(v -> openActivity(LotteryActivity.class));
        // Registered after the pager is found, since every handler uses it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches the screen while it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePage(ChangePageEvent event) {
        // ViewPager clamps a number outside 0-1 to the nearest page.
        pager.setCurrentItem(event.getPage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(TabJumpEvent event) {
        // Handled like ChangePageEvent: the event keeps only a page, so no tab inside it changes.
        pager.setCurrentItem(event.getPage());
    }

    /**
     * "startToReqUserInfo": the settings are fetched again and handed on as a ChangeCoinEvent.
     * "getBuyMsg": the order cards are fetched into AppConfigHolder and shown one after another.
     * "buyCoinFail": the coin screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("startToReqUserInfo".equals(event)) {
            // The callback runs after the LiveData is set, so getValue gives the new settings; a
            // failed fetch posts nothing.
            settingViewModel.refreshAppSetting(() -> EventBus.getDefault().post(
                    new ChangeCoinEvent("coinChanged", settingViewModel.getAppSettings().getValue(), true)));
        } else if ("getBuyMsg".equals(event)) {
            RepositoryNewNew.getInstacne().getOrderCards(new Observer<BaseBean<List<OrderCard>>>() {
                @Override
                public void OnSuccess(BaseBean<List<OrderCard>> bean) {
                    // Stored first, because showBuyMsg reads the cards from AppConfigHolder, not
                    // from this answer.
                    AppConfigHolder.Companion.getInstance().setOrderCards(bean.getData());
                    // Cancels a waiting round, so a second fetch does not start a second loop
                    // beside the first.
                    pager.removeCallbacks(showBuyMsg);
                    // The first card is shown at once, not after a delay.
                    showBuyMsg.run();
                }

                @Override
                public void OnFail(String msg) {
                }

                @Override
                public void OnCompleted() {
                }

                @Override
                public void OnDisposable(Disposable disposable) {
                }
            });
        } else if ("buyCoinFail".equals(event)) {
            openActivity(CoinBuyActivity.class);
        }
    }
}
