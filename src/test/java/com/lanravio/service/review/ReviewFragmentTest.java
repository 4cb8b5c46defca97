/*
 * Robolectric tests that launch SplashV2Activity against the local BackendStub and check the
 * ReviewFragment page it hosts. Settings reach the page in one of three ways. Most tests create an
 * AppSettingViewModel and poll until AppConfigHolder holds settings before launching. One sets the
 * settings by hand. One holds back main-thread work on a TestScheduler so the settings come after
 * layout. The page is read through view ids: the SimpleBendLine's private points list by
 * reflection, the post RecyclerView's item count and TextView texts. Taps are checked by the next
 * activity started. Static state (AppState.isVip, the held settings, the RxAndroid scheduler hook)
 * is reset after each test so no test depends on another's run.
 */
package com.lanravio.service.review;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.widget.SimpleBendLine;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.BackendStub;

import static com.lanravio.service.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewFragmentTest {
    private SplashV2Activity activity;

    @BeforeClass
    public static void startStub() throws Exception {
        // start() returns at once if a server is already running, so calls from other test classes
        // share one server and one set of per-device state.
        BackendStub.start();
    }

    @After
    public void reset() {
        // Undoes the TestScheduler hook that pagesAreGivenOnceALateSettingsAnswerIsHeld installs,
        // so later tests run main-thread work as usual.
        RxAndroidPlugins.reset();
        // These statics outlive a test; left set, a VIP flag or held settings would change what
        // the next test's launch shows.
        AppState.isVip = false;
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
    }

    /** Launches the start screen once the settings are held, and returns its review page. */
    private View launch() {
        // setup() drives the activity through create, start and resume, so its fragments have
        // views before reviewPage looks for one.
        activity = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        return reviewPage();
    }

    private View reviewPage() {
        // Only the activity's top-level fragments are searched. The test fails with an
        // AssertionError rather than getting null when none is a ReviewFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReviewFragment) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no review page");
    }

    private static void loadSettings() throws InterruptedException {
        // The new object is discarded; the wait below relies on its construction starting the
        // settings request, and it returns only once the holder is non-null.
        new AppSettingViewModel();
        idleUntil(() -> AppConfigHolder.Companion.getInstance().getAppSettings() != null);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> chart(View page) throws Exception {
        // points is private, so it is read by reflection; renaming the field in SimpleBendLine
        // breaks this helper at run time, not at compile time.
        Field points = SimpleBendLine.class.getDeclaredField("points");
        points.setAccessible(true);
        return (List<Integer>) points.get(page.findViewById(R.id.line_chart));
    }

    private static String text(View page, int id) {
        // The id must name a TextView, or the cast throws ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        // Robolectric removes the intent it returns from its queue and returns null when nothing
        // was started, so a missing navigation fails here with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pageShowsChartAndPostsAndOpensLoginForNonVip() throws Exception {
        loadSettings();
        View page = launch();
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 12), chart(page));
        RecyclerView posts = page.findViewById(R.id.post_recycler);
        assertEquals(3, posts.getAdapter().getItemCount());
        // These expectations follow the data the stub serves, so changing its data file changes
        // them; "1,250" also shows the count is shown with a grouping separator.
        assertEquals("1,250", text(page, R.id.num_not_fme_tv));

        // Position 1 is the second post. The assertions below expect this tap to replace all four
        // counters with that post's own figures.
        posts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("0", text(page, R.id.num_remove_tv));
        assertEquals("15", text(page, R.id.num_not_fme_tv));
        assertEquals("2", text(page, R.id.num_i_not_f_tv));
        assertEquals("9", text(page, R.id.num_friend_tv));

        // AppState.isVip is false here because of reset(), so this tap must open the login screen;
        // vipTapOpensVipScreen covers the other branch.
        page.findViewById(R.id.post_ana_layout3).performClick();
        assertEquals(ReviewLoginActivity.class.getName(), nextScreen());
    }

    /** A settings answer that comes after the screen is laid out: the pages come with it and show its data. */
    @Test
    public void pagesAreGivenOnceALateSettingsAnswerIsHeld() throws Exception {
        // Cleared again so the launch below finds no settings held and has to wait for the answer.
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
        TestScheduler late = new TestScheduler();
        // Every main-thread scheduler is replaced by this TestScheduler. Work posted to the main
        // thread then runs only on triggerActions, so the settings answer cannot land before
        // setup() ends.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> late);
        activity = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        ViewPager pages = activity.findViewById(R.id.main_pager);
        // A null adapter at this point shows the pager waits for settings instead of being filled
        // at layout.
        assertNull(pages.getAdapter());
        // Each poll releases the queued main-thread work and then checks again. The answer may
        // still be in flight when a trigger runs, so one trigger alone may not be enough.
        idleUntil(() -> {
            late.triggerActions();
            return pages.getAdapter() != null;
        });
        View page = reviewPage();
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 12), chart(page));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.post_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void vipTapOpensVipScreen() throws Exception {
        loadSettings();
        // Set after the settings load but before the launch, so the page is built with the VIP
        // flag already on.
        AppState.isVip = true;
        launch().findViewById(R.id.see_all_tv).performClick();
        assertEquals(ReviewVipActivity.class.getName(), nextScreen());
    }

    @Test
    public void withoutReviewDataChartIsZeroAndListEmpty() throws Exception {
        // Settings with a user but no reviewData, held directly, so no request is waited for. The
        // page must then fall back to seven zero points and an empty list.
        AppSettings settings = new AppSettings();
        settings.user = new User();
        AppConfigHolder.Companion.getInstance().setAppSettings(settings);
        View page = launch();
        assertEquals(Collections.nCopies(7, 0), chart(page));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.post_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void tapPastTheHeldPostsKeepsTheShownCounts() throws Exception {
        loadSettings();
        View page = launch();
        AppSettings settings = AppConfigHolder.Companion.getInstance().getAppSettings();
        // The held review data is swapped after the page is built and keeps only the first post.
        // The list still shows three rows, so the tap at position 2 finds no held post, and the
        // counters must keep their earlier text.
        settings.reviewData = new ReviewData(12, settings.reviewData.getPostInfoList().subList(0, 1));
        ((RecyclerView) page.findViewById(R.id.post_recycler)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("1,250", text(page, R.id.num_not_fme_tv));
    }
}
