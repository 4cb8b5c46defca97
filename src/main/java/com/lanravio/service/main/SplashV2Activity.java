package com.lanravio.service.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.net.BaseBean;
import com.lanravio.common.net.Observer;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.base.activity.BaseActivity;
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

/** The launcher screen: a pager with the app's pages, and the events the pages post to it. */
public class SplashV2Activity extends BaseActivity {
    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager pager;
    private AppSettingViewModel settingViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        settingViewModel = ViewModelProviders.of(this).get(AppSettingViewModel.class);
        pager = findViewById(R.id.main_pager);
        pages.add(new PostFragmentV6());
        pages.add(ReviewFragment.Factory.create());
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
        findViewById(R.id.btn_lottery).setOnClickListener(v -> openActivity(LotteryActivity.class));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePage(ChangePageEvent event) {
        pager.setCurrentItem(event.getPage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(TabJumpEvent event) {
        pager.setCurrentItem(event.getPage());
    }

    /**
     * "startToReqUserInfo": the settings are fetched again and handed on as a ChangeCoinEvent.
     * "getBuyMsg": the order cards are fetched into AppConfigHolder and "showBuyMsg" shows one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("startToReqUserInfo".equals(event)) {
            settingViewModel.refreshAppSetting(() -> EventBus.getDefault().post(
                    new ChangeCoinEvent("coinChanged", settingViewModel.getAppSettings().getValue(), false)));
        } else if ("getBuyMsg".equals(event)) {
            RepositoryNewNew.getInstacne().getOrderCards(new Observer<BaseBean<List<OrderCard>>>() {
                @Override
                public void OnSuccess(BaseBean<List<OrderCard>> bean) {
                    AppConfigHolder.Companion.getInstance().setOrderCards(bean.getData());
                    EventBus.getDefault().post("showBuyMsg");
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
        }
    }
}
