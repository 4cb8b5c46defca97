/*
 * Drives the start screen under Robolectric and checks the post page it hosts against BackendStub:
 * entering a username, the header and account sheet, the language popup, the offer tabs and where
 * an offer tap leads. Every test calls launch first, which sets the controller and page that all
 * helpers read. The helpers find views under the page and idle the main looper, so posted work has
 * run before anything is asserted. Shared process state is cleared before or restored after each
 * test, so tests do not depend on their order. That state is the EventBus default instance, RxJava
 * hooks, the tiktok.base.url property, BackendStub settings, AppConfigHolder, AppState flags,
 * CountryCodeUtils.language and the default locale.
 */
package com.lanravio.service.main.post;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanravio.common.utils.CountryCodeUtils;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;

import stubs.BackendStub;

import static android.os.Looper.getMainLooper;
import static com.lanravio.service.TestSupport.awaitPostPage;
import static com.lanravio.service.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post page as the start screen hosts it: login, account sheet, language, offer tabs, offer taps. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {
    /**
     * Read once when the class loads, so reset can restore it after tests point lookups at a
     * silent or refused loopback port.
     */
    private static final String TIKTOK = System.getProperty("tiktok.base.url");
    /**
     * JUnit builds a new instance per test, so these hold the values from before the test ran;
     * reset puts them back after a language pick changes them.
     */
    private final Locale locale = Locale.getDefault();
    private final String language = CountryCodeUtils.language;
    /**
     * Assigned only by launch; reset destroys it, so reset relies on launch having run.
     */
    private ActivityController<SplashV2Activity> controller;
    private PostFragmentV6 page;

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the class; tests that edit its settings data have the edits undone in
        // reset.
        BackendStub.start();
    }

    /** Pages left registered by earlier tests' screens must not answer this test's events. */
    @Before
    public void freshEventBus() throws Exception {
        // The static field is private, so it is reached by reflection. Nulling it makes the next
        // EventBus.getDefault() build a new bus, which drops subscribers registered by pages from
        // earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void reset() {
        // Lets queued main-thread work finish before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // Removes the trampoline IO scheduler hook that one test installs.
        RxJavaPlugins.reset();
        System.setProperty("tiktok.base.url", TIKTOK);
        // Undoes the keepLastTab and defaultIndex edits made by the tab test, since the stub data
        // outlives a single test.
        JsonObject settings = BackendStub.data.getAsJsonObject("appSettings");
        settings.addProperty("keepLastTab", false);
        settings.getAsJsonObject("tabInfoBean").addProperty("defaultIndex", 0);
        // Drops cached settings so the next launch does not reuse values from this test.
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
        AppConfigHolder.Companion.getInstance().clearUser();
        AppConfigHolder.Companion.getInstance().setLastTabIndex(0);
        AppState.tiktokLoggedIn = false;
        AppState.loggingOut = false;
        AppState.freeClaimed = false;
        CountryCodeUtils.language = language;
        Locale.setDefault(locale);
    }

    /** Starts the start screen and waits for the post page's offer tabs. */
    private void launch() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(SplashV2Activity.class).setup();
        page = awaitPostPage(controller.get());
    }

    private View view(int id) {
        // requireView throws if the page has no view yet, which surfaces a missed launch at once.
        return page.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.zq);
    }

    /** Types the name and presses Done. */
    private void enter(String name) {
        EditText input = (EditText) view(R.id.k4);
        input.setText(name);
        // Pressing Done calls the field's editor action handler. The idle runs the main-thread
        // work it posts, but a network lookup may still be pending, so callers wait with
        // awaitHeader.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
    }

    private void awaitHeader(String name) throws InterruptedException {
        // Both conditions are needed: the header view tp turns visible, and a9m holds the name,
        // including the @ the page adds.
        idleUntil(() -> view(R.id.tp).getVisibility() == View.VISIBLE && text(R.id.a9m).equals(name));
    }

    /** The offer list the pager shows as tab index, once its offers are in. */
    private ListView offers(int index, int count) throws InterruptedException {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager id + ":" +
        // item id, with the item id defaulting to the position. This lets a tab be found without
        // the adapter; for example, index 2 gives "android:switcher:" + R.id.zq + ":2".
        String tag = "android:switcher:" + R.id.zq + ":" + index;
        idleUntil(() -> {
            Fragment tab = page.getChildFragmentManager().findFragmentByTag(tag);
            // Waiting for the exact count keeps callers from reading the list before its offers
            // have arrived.
            return tab != null && tab.getView() != null && ((ListView) tab.getView()).getCount() == count;
        });
        return (ListView) page.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void tap(ListView list, int position) {
        // A fresh row view from the adapter is passed, because rows off screen may not be
        // attached; the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
    }

    private static PopupWindow latestPopup() {
        // Returns the most recent popup shown anywhere in the app, not only on this page.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginShowsTheAccountInTheHeader() throws Exception {
        launch();
        // Typed with a leading @ and upper case; the header shows the lower-case name from the
        // lookup.
        enter("@Stub_Creator");
        awaitHeader("@stub_creator");
        // These counts come from BackendStub's profile for this account.
        assertEquals("1250", text(R.id.a96));
        assertEquals("5400", text(R.id.a9f));
        assertEquals("180", text(R.id.a_j));
        assertTrue(AppState.tiktokLoggedIn);
    }

    @Test
    public void tooLongUrlOrEmptyNamesAreRefused() throws Exception {
        launch();
        // new char[101] is filled with '\0', and replace turns each into 'a', giving 101 letters;
        // this draws the same refusal as a profile URL.
        enter(new String(new char[101]).replace('\0', 'a'));
        assertEquals("Re-enter username", toast());
        enter("https://www.tiktok.com/@stub_creator");
        assertEquals("Re-enter username", toast());
        // A name made only of spaces and @ counts as empty and gets its own message.
        enter(" @ ");
        assertEquals("Please enter a username", toast());
        // A new session object reads stored state, so false here shows that no login was saved.
        assertFalse(new TikTokSessionNew(RuntimeEnvironment.getApplication()).isLogin());
    }

    @Test
    public void unknownUserConfirmedBecomesAPlaceholderProfile() throws Exception {
        launch();
        enter("nobody_here");
        // An unknown name is not kept silently; the page first asks in an AlertDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We couldn't find @nobody_here on TikTok. Re-enter the username below, or keep it to continue",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button keeps the name: a profile with zero counts, while tiktokLoggedIn
        // stays false, unlike a found account.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        awaitHeader("@nobody_here");
        assertEquals("0", text(R.id.a96));
        assertFalse(AppState.tiktokLoggedIn);
    }

    /** The first lookup never answers: after 10 s a placeholder; the next one fails at once: a placeholder too. */
    @Test
    public void lookupTimeoutOrFailureGivesAPlaceholderProfile() throws Exception {
        launch();
        // Port 0 picks a free port. Connections queue in the backlog of 5 but are never accepted,
        // so the lookup hangs until the page's timeout instead of failing.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("tiktok.base.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            enter("slow_one");
            // At 9 s the header is still hidden, so no placeholder appears early; 2 more seconds
            // pass the 10 s mark.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertEquals(View.GONE, view(R.id.tp).getVisibility());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            awaitHeader("@slow_one");
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Nothing normally listens on loopback port 1, so the connection is refused at once and
        // the placeholder keeps the name as typed.
        System.setProperty("tiktok.base.url", "http://127.0.0.1:1/");
        enter("Broken_One");
        awaitHeader("@Broken_One");
        assertEquals("0", text(R.id.a9f));
        assertFalse(AppState.tiktokLoggedIn);
    }

    @Test
    public void accountSheetSwitchesAccountAndLogsOut() throws Exception {
        launch();
        enter("stub_creator");
        awaitHeader("@stub_creator");
        // k2 opens the account sheet as a dialog: sa switches account by opening the login screen,
        // and s7 logs out.
        view(R.id.k2).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sa).performClick();
        assertEquals(LaunchLoginActivity.class.getName(), nextScreen());

        view(R.id.k2).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.s7).performClick();
        shadowOf(getMainLooper()).idle();
        // After logout, tq (the logged-out header) shows and tp hides; k8 then leads back to
        // login.
        assertEquals(View.VISIBLE, view(R.id.tq).getVisibility());
        assertEquals(View.GONE, view(R.id.tp).getVisibility());
        assertFalse(new TikTokSessionNew(RuntimeEnvironment.getApplication()).isLogin());
        view(R.id.k8).performClick();
        assertEquals(LaunchLoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void pickedLanguageIsSavedAppliedAndRestartsAtTheSplash() throws Exception {
        launch();
        // fq opens the language popup; row 1 of its list uh is the language these assertions
        // expect, es.
        view(R.id.fq).performClick();
        ListView list = latestPopup().getContentView().findViewById(R.id.uh);
        tap(list, 1);
        assertEquals("es", SpUtils.get(RuntimeEnvironment.getApplication(), "language", null));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The restart is a fresh SplashV2Activity flagged with reCreate.
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashV2Activity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("reCreate", false));
    }

    @Test
    public void offerTabsListOffersWithBalanceAndCoinScreen() throws Exception {
        launch();
        // The first child of a5f holds one title view per tab.
        ViewGroup titles = (ViewGroup) ((ViewGroup) view(R.id.a5f)).getChildAt(0);
        assertEquals(3, titles.getChildCount());
        assertEquals("Likes", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals(0, pager().getCurrentItem());
        // Tab 0 holds 5 offers and tab 2 holds 3, and both lists fill while tab 0 is the current
        // item.
        offers(0, 5);
        offers(2, 3);
        // a8t shows the held balance from BackendStub's user; tl opens the coin shop.
        assertEquals("100", text(R.id.a8t));
        view(R.id.tl).performClick();
        assertEquals(CoinBuyActivity.class.getName(), nextScreen());
    }

    @Test
    public void pageOpensOnTheDefaultTabOrTheLastOneWhenKept() throws Exception {
        // With keepLastTab false, the server's defaultIndex alone picks the first tab shown.
        BackendStub.data.getAsJsonObject("appSettings").getAsJsonObject("tabInfoBean").addProperty("defaultIndex", 1);
        launch();
        assertEquals(1, pager().getCurrentItem());
        // Destroyed before relaunch, so only one start screen answers events.
        controller.destroy();

        BackendStub.data.getAsJsonObject("appSettings").addProperty("keepLastTab", true);
        // Cached settings are dropped so the relaunch reads the new keepLastTab flag; the saved
        // index 2 then wins over defaultIndex 1.
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
        AppConfigHolder.Companion.getInstance().setLastTabIndex(2);
        launch();
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void tappingOffersClaimsFreeOneChecksCoinsOrOpensOfferPopup() throws Exception {
        launch();
        enter("stub_creator");
        awaitHeader("@stub_creator");
        // Row 0 is the free offer: claiming it shows a dialog holding ed and sets freeClaimed.
        ListView followers = offers(0, 5);
        tap(followers, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppState.freeClaimed);

        // Row 1 is priced beyond the balance: its popup's e8 button leads to the coin shop.
        tap(followers, 1);
        latestPopup().getContentView().findViewById(R.id.e8).performClick();
        assertEquals(CoinBuyActivity.class.getName(), nextScreen());

        // Row 2 is affordable: its popup holds eq instead.
        tap(followers, 2);
        assertTrue(latestPopup().isShowing());
        assertNotNull(latestPopup().getContentView().findViewById(R.id.eq));
    }

    /** The server grants a free offer once per device: a claimed one gives no success dialog. */
    @Test
    public void tapsNeedALoginAndAClaimedFreeOfferIsRefused() throws Exception {
        launch();
        ListView followers = offers(0, 5);
        // Without a login, any tap sends the user to the login screen first.
        tap(followers, 0);
        assertEquals(LaunchLoginActivity.class.getName(), nextScreen());

        enter("stub_creator");
        awaitHeader("@stub_creator");
        // Marks the free offer as already claimed for this device on the server.
        BackendStub.device(DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication())).freeClaims.add("tiktok_app");
        // Forgets earlier dialogs, so a null below means this tap showed none.
        ShadowDialog.reset();
        // The trampoline runs IO work on the calling thread, so the claim request finishes within
        // tap's idle and the null checks are not made too early.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        tap(followers, 0);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void coinOfferIsCheckedAgainstTheHeldBalance() throws Exception {
        launch();
        enter("stub_creator");
        awaitHeader("@stub_creator");
        ListView likes = offers(1, 3);
        tap(likes, 0);
        // eq means the balance covers the offer. After the held user drops to 50 coins, e8 shows,
        // so the check reads the locally held user, not the server, and row 0's price is above 50.
        assertNotNull(latestPopup().getContentView().findViewById(R.id.eq));
        latestPopup().dismiss();
        User poor = new User();
        poor.coins = 50;
        AppConfigHolder.Companion.getInstance().setUser(poor);
        tap(likes, 0);
        assertNotNull(latestPopup().getContentView().findViewById(R.id.e8));
    }
}
