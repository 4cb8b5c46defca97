/*
 * Robolectric tests that drive PostFragmentV6 inside SplashV2Activity against BackendStub. They
 * tap offer rows, buttons and banners, post EventBus events, and then check popups, dialogs,
 * toasts, started intents and the stub device's coins, email and claims. Every test starts from
 * the same state: the stub data is deep-copied once, and before each test the default EventBus and
 * ClickUtils' last click time are reset by reflection and the device is reset. After each test,
 * reset destroys the activity and puts back the stub data, the base URL property, AppConfigHolder
 * and the AppState and CommonGlobals statics. Purchase checks go to a local HttpServer whose
 * answers come from a list of codes; the base URL points there only around each verification.
 */
package com.lanravio.service.main.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravio.common.CommonGlobals;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.activity.GooglePayActivity;
import com.lanravio.service.config.AppState;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.FeedTask;
import com.lanravio.service.data.bean.reponse.User;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.CouponUseEvent;
import com.lanravio.service.entity.GeneralEvent;
import com.lanravio.service.entity.HtmlEvent;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.main.CoinBuyActivity;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.account.HelpCenterActivity;
import com.lanravio.service.main.store.CouponUseActivity;
import com.lanravio.service.utils.ClickUtils;
import com.lanravio.service.utils.analytics.EventReporter;
import com.sun.net.httpserver.HttpServer;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BackendStub;

import static android.os.Looper.getMainLooper;
import static com.lanravio.service.TestSupport.advanceUntil;
import static com.lanravio.service.TestSupport.awaitPostPage;
import static com.lanravio.service.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post page as the start screen hosts it: offer popup, purchases, banners, dialogs, events. */
@RunWith(RobolectricTestRunner.class)
public class PostPageOffersTest {
    /**
     * Read at class load and used by reset to restore both the base URL property and
     * EventReporter's log URL.
     */
    private static final String API = System.getProperty("api.base.url");
    /**
     * An untouched copy of the stub data, taken before any test edits it; reset hands BackendStub
     * a new deep copy of it, so edits never reach this one.
     */
    private static JsonObject data;
    /**
     * Counts calls to the own server's googlePayCallBack context; its value picks which code
     * answers the next call.
     */
    private final AtomicInteger verifications = new AtomicInteger();
    /**
     * The server's handler thread adds to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> logged = new CopyOnWriteArrayList<>();
    /**
     * Filled only in tests that register this instance on the bus.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Stays null unless ownServer ran; reset stops it only in that case.
     */
    private HttpServer own;
    private ActivityController<SplashV2Activity> controller;
    private PostFragmentV6 page;
    /**
     * The stub's record for this device, looked up by the device id the app itself reports.
     */
    private BackendStub.Device device;

    @BeforeClass
    public static void startStub() throws Exception {
        BackendStub.start();
        data = BackendStub.data.deepCopy();
    }

    @Before
    public void fresh() throws Exception {
        // Clearing EventBus's static defaultInstance makes the next getDefault build a new bus, so
        // no subscriber left over from an earlier test's page receives this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field click = ClickUtils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        // Puts ClickUtils' static last click time back to a fixed value, so a value left by an
        // earlier test's click does not carry over.
        click.set(null, -1000L);
        device = BackendStub.device(DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication()));
        freshDevice();
    }

    /** The stub keeps the device across test classes: starting coins, no email, no free claim. */
    private void freshDevice() {
        // 100 coins is the baseline the tests count from: an 80-coin likes offer leaves 20, and
        // the 60-coin view offer leaves 40.
        device.coins = 100;
        device.email = null;
        device.freeClaims.clear();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @After
    public void reset() {
        // Pending main-thread work runs first, so it does not run against a destroyed activity.
        shadowOf(getMainLooper()).idle();
        controller.destroy();
        // Removes the error handler that coinViewOfferAnsweredAfterThePageIsGone installs.
        RxJavaPlugins.reset();
        if (own != null) {
            own.stop(0);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        System.setProperty("api.base.url", API);
        EventReporter.INSTANCE.setLogUrl(API + "log");
        BackendStub.data = data.deepCopy();
        freshDevice();
        // AppConfigHolder is a process-wide singleton that outlives the activity; clearing it
        // makes the next test's launch fetch settings, user and order cards again.
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
        AppConfigHolder.Companion.getInstance().clearUser();
        AppConfigHolder.Companion.getInstance().setOrderCards(null);
        AppConfigHolder.Companion.getInstance().setFollowers(0);
        AppConfigHolder.Companion.getInstance().setLikes(0);
        AppConfigHolder.Companion.getInstance().setNeedRefresh(false);
        // Static counters and flags that tests set to trigger the big sale, the free tab and the
        // low-price dialog; left set, they would fire in the next test.
        AppState.tiktokLoggedIn = false;
        AppState.bigSaleShown = false;
        AppState.appOpenCount = 0;
        AppState.adCount = 0;
        AppState.hasFreeTab = false;
        CommonGlobals.taskCount = 0;
        CommonGlobals.lowLimitShownCount = 0;
    }

    /** Starts the start screen and waits for the post page's offer tabs. */
    private void launch() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, and awaitPostPage
        // then waits for the page's tabs.
        controller = Robolectric.buildActivity(SplashV2Activity.class).setup();
        page = awaitPostPage(controller.get());
    }

    /** Launches with the settings already held, as after a restart of the screen in the same process. */
    private void relaunch() throws InterruptedException {
        // The first launch fetches the settings and leaves them in AppConfigHolder; the second
        // runs the page with them already held and counts as a second start.
        launch();
        controller.destroy();
        launch();
    }

    private void login() throws InterruptedException {
        // Submitting the field with the DONE action starts the login, which is finished once the
        // name view shows "@stub_creator".
        EditText input = (EditText) view(R.id.k4);
        input.setText("stub_creator");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> text(R.id.a9m).equals("@stub_creator"));
    }

    private View view(int id) {
        return page.requireView().findViewById(id);
    }

    private String text(int id) {
        return text(page.requireView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.zq);
    }

    /** Taps the offer at position of tab index (count offers) and returns the sheet the tap shows. */
    private View tapOffer(int index, int count, int position) throws InterruptedException {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so this finds the tab fragment at index without touching the adapter.
        String tag = "android:switcher:" + R.id.zq + ":" + index;
        idleUntil(() -> {
            Fragment tab = page.getChildFragmentManager().findFragmentByTag(tag);
            // Waiting for the row count ensures the tab's offers have arrived before a row is
            // tapped.
            return tab != null && tab.getView() != null && ((ListView) tab.getView()).getCount() == count;
        });
        ListView list = (ListView) page.getChildFragmentManager().findFragmentByTag(tag).getView();
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // recycle.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
        // The sheet is the popup shown most recently anywhere in the application, so a popup still
        // open from an earlier tap could be returned instead.
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Dialog dialog() {
        // Null until some dialog has been shown, which is why the waits below check for null
        // first.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ShadowActivity screen() {
        return shadowOf(controller.get());
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
        shadowOf(getMainLooper()).idle();
    }

    /** The account's posts, as the background job stores them for the post picker. */
    private static void storePosts() {
        FeedTask.Media post = new FeedTask.Media();
        post.setId("https://www.tiktok.com/@stub_creator/video/1");
        post.setPicture("");
        // Two copies of one post, serialized as a JSON list under SP_USER_VIDEOS, so the post
        // picker has items to show.
        SpUtils.put(RuntimeEnvironment.getApplication(), "SP_USER_VIDEOS", new Gson().toJson(Arrays.asList(post, post)));
    }

    /** Picks the first post in the sheet's post picker. */
    private static void pickPost(View sheet) {
        RecyclerView posts = sheet.findViewById(R.id.a1n);
        // A RecyclerView creates no children until it is measured and laid out; 600×200 gives the
        // first item room to be built.
        posts.measure(0, 0);
        posts.layout(0, 0, 600, 200);
        posts.getChildAt(0).performClick();
    }

    /**
     * The test's own server on this machine: answers pay/googlePayCallBack with the codes given, in
     * turn (the test's own call setting a purchase paid), and keeps the events logged to it.
     */
    private String ownServer(int... codes) throws Exception {
        // Port 0 lets the system choose a free port; the returned base URL reads the chosen port
        // back.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/pay/googlePayCallBack", ex -> {
            // Math.min holds the index at the last code, so the last code repeats once the list
            // runs out. For codes (402, 200) the answers are 402, 200, 200 and so on.
            byte[] body = ("{\"code\":" + codes[Math.min(verifications.getAndIncrement(), codes.length - 1)] + "}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        own.createContext("/log", ex -> {
            logged.add(new String(ex.getRequestBody().readAllBytes()));
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        own.start();
        return "http://127.0.0.1:" + own.getAddress().getPort() + "/";
    }

    /** A paid result reaches the page; its verification goes to the test's own server, answering codes. */
    private void paidAndVerified(int... codes) throws Exception {
        // Once own is running, it is reused, and any codes passed here are ignored: the list from
        // the first call keeps answering, with the counter carrying on.
        System.setProperty("api.base.url", own == null ? ownServer(codes) : "http://127.0.0.1:" + own.getAddress().getPort() + "/");
        // The paid result is handed to the page directly as an activity result, skipping the
        // billing screen.
        page.onActivityResult(1013, 0, paid());
        idleUntil(() -> dialog() != null && dialog().isShowing());
        // Restored as soon as the verification dialog shows, so the requests that follow go back
        // to BackendStub.
        System.setProperty("api.base.url", API);
    }

    /** Opens the coupon screen the intent asks for and chooses the coupon at position. */
    private static void chooseCoupon(Intent coupons, int position) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(CouponUseActivity.class, coupons).setup().get();
        // The coupon list is the first child of the screen's content root; the stub serves two
        // coupons, so a count of 2 means they have loaded.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> list.getCount() == 2);
        // The list's click listener gets a null view here, so it must work from position alone.
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static Intent paid() {
        return new Intent().putExtra("originalJson", "{\"orderId\":\"GPA.1\"}").putExtra("signature", "sig");
    }

    /** The limited view offer priced at 60 coins, opened from its banner by a logged-in user. */
    private View openCoinViewOffer() throws InterruptedException {
        // The stub data is edited before relaunch, so the settings the page fetches carry a
        // coin-priced view offer of 60 coins.
        JsonObject viewOffer = BackendStub.data.getAsJsonObject("appSettings").getAsJsonObject("limitTimeViewOffer");
        viewOffer.addProperty("type", "coin");
        viewOffer.addProperty("coins", 60);
        relaunch();
        login();
        // The banner is tapped without idling; the popup it opens is read straight away.
        view(R.id.t1).performClick();
        return popup().getContentView();
    }

    /** Buys the followers offer at position with Google Play and hands the billing screen's request back. */
    private ShadowActivity.IntentForResult buyWithGooglePlay(int position) throws InterruptedException {
        // Tab 0 holds five offers; the sheet's buy button starts the billing screen for a result,
        // and the request is taken from the activity's shadow.
        click(tapOffer(0, 5, position), R.id.eq);
        return screen().getNextStartedActivityForResult();
    }

    @Test
    public void offerPopupShowsPriceUpgradeDiscountAndCoupon() throws Exception {
        launch();
        login();
        View sheet = tapOffer(0, 5, 2);
        assertEquals("$1.99", text(sheet, R.id.a02));
        assertEquals(" Get 100 followers", text(sheet, R.id.rd));
        assertEquals("20%off", text(sheet, R.id.xi));
        assertEquals(View.GONE, sheet.findViewById(R.id.abr).getVisibility());
        assertEquals("450", text(sheet, R.id.c4));
        assertEquals("Add for $5.00", text(sheet, R.id.c3));
        assertEquals("30%off", text(sheet, R.id.bz));
        assertEquals("$9.99", text(sheet, R.id.vr));

        // Adding the upgrade sums both price and count: $1.99 + $5.00 = $6.99 and 100 + 450 = 550.
        // The second button goes back to the base offer.
        click(sheet, R.id.c2);
        assertEquals("$6.99", text(sheet, R.id.a7t));
        assertEquals(" Get 550 followers", text(sheet, R.id.rd));
        click(sheet, R.id.f2);
        assertEquals("$1.99", text(sheet, R.id.a7t));
        assertEquals(" Get 100 followers", text(sheet, R.id.rd));

        // the page keeps the coupon row hidden; its listener opens the coupon screen
        click(sheet, R.id.hj);
        Intent coupons = screen().getNextStartedActivity();
        assertEquals("follow.100", coupons.getStringExtra("offerId"));
        // Choosing the coupon at position 1 shows +10. Opening the list again sends the current
        // couponId 2, and position 0 then replaces it with +50.
        chooseCoupon(coupons, 1);
        assertEquals("+10", text(sheet, R.id.hl));
        assertEquals("Follow", text(sheet, R.id.hi));
        click(sheet, R.id.hj);
        coupons = screen().getNextStartedActivity();
        assertEquals(2, coupons.getIntExtra("couponId", 0));
        chooseCoupon(coupons, 0);
        assertEquals("+50", text(sheet, R.id.hl));
    }

    /** Likes need a post; coins: the server refuses when short (buy-fail popup), else deducts (success dialog, new balance). */
    @Test
    public void coinOfferNeedsAPostAndIsPaidOnTheServer() throws Exception {
        launch();
        login();
        storePosts();
        View sheet = tapOffer(1, 3, 0);
        // The likes tab's first offer shows the post picker, and buying is refused with a toast
        // until a post is picked.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.n_).getVisibility());
        assertEquals("Spend 80 coins to get 50 likes", text(sheet, R.id.rd));
        click(sheet, R.id.eq);
        assertEquals("Please select a post first", ShadowToast.getTextOfLatestToast());
        pickPost(sheet);
        // With 50 coins, short of the 80 the offer costs, the server refuses. A buy-fail popup
        // appears and the balance stays at 50.
        device.coins = 50;
        click(sheet, R.id.eq);
        idleUntil(() -> popup().getContentView().findViewById(R.id.e8) != null);
        assertEquals(50, device.coins);

        device.coins = 100;
        sheet = tapOffer(1, 3, 0);
        pickPost(sheet);
        click(sheet, R.id.eq);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.ed) != null);
        // With 100 coins the server deducts the offer's 80 coins, leaving 20, and the success
        // dialog shows.
        assertEquals(20, device.coins);
        idleUntil(() -> AppConfigHolder.Companion.getInstance().getBalance() == 20);
        // The holder already has 20, but the balance text changes only after delayed main-thread
        // work, so two seconds of looper time pass before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("20", text(R.id.a8t));
    }

    /** Google Play: the billing screen answers unpaid; a paid result is refused by the server, then the order popup. */
    @Test
    public void googlePlayUnpaidOrRefusedEndsInTheOrderPopup() throws Exception {
        launch();
        login();
        ShadowActivity.IntentForResult billing = buyWithGooglePlay(2);
        assertEquals("iap.tik.follow.tier1", billing.intent.getStringExtra("sku"));
        Activity pay = Robolectric.buildActivity(GooglePayActivity.class, billing.intent).setup().get();
        idleUntil(pay::isFinishing);
        // The billing screen ran under Robolectric and finished, and its result code and data are
        // passed back to the hosting activity; with that unpaid result the sheet is closed.
        screen().receiveResult(billing.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertFalse(popup().isShowing());

        // No own server is running, so this verification goes to BackendStub, which refuses it,
        // and the order popup's button reopens the same $1.99 offer.
        page.onActivityResult(1013, 0, paid());
        idleUntil(() -> popup().getContentView().findViewById(R.id.za) != null);
        click(popup().getContentView(), R.id.za);
        assertEquals("$1.99", text(popup().getContentView(), R.id.a02));
    }

    /** One paid result is verified once: a refusal is retried once, and the retry's success leads on. */
    @Test
    public void paidResultIsVerifiedOnceWithOneRetry() throws Exception {
        launch();
        login();
        buyWithGooglePlay(2);
        // The first call is answered 402, the page retries once, and the 200 answer leads to the
        // bind-email dialog.
        paidAndVerified(402, 200);
        assertNotNull(dialog().findViewById(R.id.k2));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The real sleep lets any further request reach the server thread before the count is
        // read; exactly two calls must have been made, with no order popup.
        Thread.sleep(300);
        assertEquals(2, verifications.get());
        assertNull(popup().getContentView().findViewById(R.id.za));
    }

    /** Behind the purchase check: after a verified purchase the bind-email dialog; an email left by an earlier bind is prefilled. */
    @Test
    public void bindEmailValidatesSkipsAnUnchangedOneAndBindsANewOne() throws Exception {
        // An email stored by an earlier bind must appear prefilled in the dialog.
        SpUtils.put(RuntimeEnvironment.getApplication(), "SP_USER_EMAIL", "old@example.com");
        launch();
        login();
        buyWithGooglePlay(2);
        paidAndVerified(200);
        EditText email = dialog().findViewById(R.id.k2);
        assertEquals("old@example.com", email.getText().toString());
        email.setText("not an email");
        click(dialog().getWindow().getDecorView(), R.id.e6);
        // An invalid address is refused with a toast and the dialog stays open.
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        email.setText("old@example.com");
        click(dialog().getWindow().getDecorView(), R.id.e6);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // Submitting the unchanged address closes the dialog without a bind request, so the stub's
        // device email stays null.
        assertFalse(dialog().isShowing());
        assertNull(device.email);

        // The own server is reused and still answers 200, whatever codes are passed now.
        paidAndVerified(200);
        email = dialog().findViewById(R.id.k2);
        email.setText("new@example.com");
        click(dialog().getWindow().getDecorView(), R.id.e6);
        idleUntil(() -> dialog().isShowing() && dialog().findViewById(R.id.k2) == null);
        // A new address is bound on the server and SP_IF_BIND_EMAIL is stored; the dialog then
        // shows its next state without the email field.
        assertEquals("new@example.com", device.email);
        assertTrue(SpUtils.get(RuntimeEnvironment.getApplication(), "SP_IF_BIND_EMAIL", false));
        click(dialog().getWindow().getDecorView(), R.id.e6);

        paidAndVerified(200);
        // Once an email is bound, a verified purchase goes straight to the success dialog.
        assertNotNull(dialog().findViewById(R.id.ed));
    }

    /** The banner counts down to the expiry stored once; a tap opens the view offer (Google Play), expired it hides. */
    @Test
    public void limitedViewOfferBannerCountsDownAndOpensTheViewOffer() throws Exception {
        relaunch();
        long expiry = SpUtils.get(RuntimeEnvironment.getApplication(), "SP_LIMIT_TIME", -1L);
        // The expiry is stored once per offer. More than 23 hours still ahead right after two
        // starts shows the second start did not move it.
        assertTrue(expiry > System.currentTimeMillis() + 23 * 3600_000L);
        assertEquals(View.VISIBLE, view(R.id.t1).getVisibility());
        assertEquals("$2.99", text(R.id.t0));
        assertEquals("500 Followers", text(R.id.ss));
        assertEquals("60%", text(R.id.sw));
        // A countdown starting "23:59:" means at least 23 h 59 min but less than 24 h remain.
        assertTrue(text(R.id.sq).startsWith("23:59:"));
        view(R.id.t1).performClick();
        // Without a login, tapping the banner opens the login screen instead of the offer.
        assertEquals(LaunchLoginActivity.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());

        login();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        view(R.id.t1).performClick();
        PopupWindow offer = popup();
        // A positive height shows the popup was given a real size, not left at zero.
        assertTrue(offer.getHeight() > 0);
        assertEquals("Pay $2.99", text(offer.getContentView(), R.id.yn));
        assertEquals(" Get 500 followers", text(offer.getContentView(), R.id.rd));
        click(offer.getContentView(), R.id.ym);
        Intent billing = screen().getNextStartedActivityForResult().intent;
        assertEquals("iap.tik.follow.limit500", billing.getStringExtra("sku"));

        SpUtils.put(RuntimeEnvironment.getApplication(), "SP_LIMIT_TIME", System.currentTimeMillis() - 1);
        controller.destroy();
        // Destroying the screen must cancel the banner's countdown and clear the page's timer
        // field.
        assertNull(page.limitCountDownTimer);
        launch();
        // With the stored expiry already past, the next launch hides the banner.
        assertEquals(View.GONE, view(R.id.t1).getVisibility());
    }

    /** A coin view offer is paid on the server; one without an id opens the free-views dialog, whose claim the server grants. */
    @Test
    public void coinViewOfferPaysCoinsOrOpensTheFreeViewsDialog() throws Exception {
        View sheet = openCoinViewOffer();
        assertEquals("Pay 60", text(sheet, R.id.yn));
        assertEquals("Spend 60 coins to get 500 followers (worth 5000 coins)", text(sheet, R.id.rd));
        click(sheet, R.id.ym);
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.ed) != null);
        // The server takes the offer's 60 coins from 100, leaving 40.
        assertEquals(40, device.coins);

        // Blanking the held offer's id switches the banner tap from buying to the free-views
        // dialog; 600 ms of looper time pass before the next tap.
        AppConfigHolder.Companion.getInstance().getViewOffer().offer_id = "";
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        view(R.id.t1).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(dialog().findViewById(R.id.abc));
        click(dialog().getWindow().getDecorView(), R.id.za);
        // Claiming in the dialog makes the server record a claim for "tiktok_app".
        idleUntil(() -> device.freeClaims.contains("tiktok_app"));
    }

    /** A coin view offer answered after the page has gone: paid on the server, and nothing fails. */
    @Test
    public void coinViewOfferAnsweredAfterThePageIsGone() throws Exception {
        View sheet = openCoinViewOffer();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Rx errors with no subscriber left to receive them go to the plugin error handler, so
        // collecting them here shows whether the late answer failed.
        RxJavaPlugins.setErrorHandler(errors::add);
        sheet.findViewById(R.id.ym).performClick();
        // The page is removed right after the tap, so the server's answer arrives with no page
        // left to update.
        controller.get().getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        idleUntil(() -> device.coins < 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), errors);
    }

    /** After getTaskCount() tasks the page, shown again, offers the low-price pack: countdown, old price worked back, buy. */
    @Test
    public void lowPriceDialogAfterEnoughTasksCountsDownAndBuys() throws Exception {
        // Set before launch, so the task count is already past the threshold when the page is
        // shown again.
        CommonGlobals.taskCount = 3;
        launch();
        ViewPager host = controller.get().findViewById(R.id.main_pager);
        // Paging the host away and back makes the post page visible again, which is when it checks
        // the count and shows the low-price dialog.
        host.setCurrentItem(0);
        host.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        View low = dialog().getWindow().getDecorView();
        assertEquals("Starter pack", text(low, R.id.a75));
        assertEquals("50%", text(low, R.id.xi));
        assertEquals("$0.99", text(low, R.id.a03));
        assertEquals("$1.99", text(low, R.id.y4));
        assertEquals("Get 20 followers for only $0.99", text(low, R.id.ia));
        // Showing the dialog resets the task count to 0, so it is not offered again until enough
        // new tasks are done.
        assertEquals(0, CommonGlobals.taskCount);
        String start = text(low, R.id.a6q);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2002));
        // Fixed-width "HH:MM:SS" strings compare in time order, so a later text below the starting
        // one shows the countdown is running down.
        assertTrue(text(low, R.id.a6q).startsWith("00:59:5") && start.compareTo(text(low, R.id.a6q)) > 0);

        click(low, R.id.eo);
        assertFalse(dialog().isShowing());
        // The dialog's buy button closes it and opens the regular offer sheet for the same $0.99,
        // 20-follower pack.
        assertEquals("$0.99", text(popup().getContentView(), R.id.a02));
        assertEquals(" Get 20 followers", text(popup().getContentView(), R.id.rd));
    }

    @Test
    public void helpPopupOpensHelpCentreOrContactAndClearsTheDots() throws Exception {
        launch();
        post("SHOW_CONTACT_DOT");
        // The posted event shows the contact dot on the page, and the help popup shows its own dot
        // as well.
        assertEquals(View.VISIBLE, view(R.id.vu).getVisibility());
        view(R.id.nf).performClick();
        View help = popup().getContentView();
        assertEquals(View.VISIBLE, help.findViewById(R.id.vu).getVisibility());
        click(help, R.id.ng);
        assertEquals(HelpCenterActivity.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());

        view(R.id.nf).performClick();
        help = popup().getContentView();
        click(help, R.id.qo);
        // Choosing contact opens a wa.me link and clears both dots.
        assertTrue(screen().getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
        assertEquals(View.GONE, view(R.id.vu).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.vu).getVisibility());
    }

    /** After a purchase or claim the cards slide in one after another, each once; a tap jumps to the tab it names or opens the coin screen. */
    @Test
    public void buyMessageBannerShowsEachCardOnceAndJumps() throws Exception {
        launch();
        post("startToReqUserInfo");
        // Each pass waits until a card is visible and the held list has shrunk to the count left,
        // so each card is removed once it has been shown; three cards show in all.
        for (int left = 2; left >= 0; left--) {
            int shown = left;
            advanceUntil(() -> view(R.id.vv).getVisibility() == View.VISIBLE
                    && AppConfigHolder.Companion.getInstance().getOrderCards().size() == shown);
            // The inner pager is set to 0 first, so a jump to tab 2 is visible.
            pager().setCurrentItem(0);
            view(R.id.vv).performClick();
            shadowOf(getMainLooper()).idle();
            // The card named "@leo.m" opens the coin screen; any other card jumps the pager to tab
            // 2.
            if (text(R.id.a75).equals("@leo.m")) {
                assertEquals(CoinBuyActivity.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(2, pager().getCurrentItem());
            }
        }
        // Once all cards have been shown, the banner hides.
        advanceUntil(() -> view(R.id.vv).getVisibility() == View.GONE);
    }

    /** In no-login mode a follow offer takes the account's name from the popup's field. */
    @Test
    public void noLoginModeAsksForTheUsernameOfAFollowOffer() throws Exception {
        // The platform value in the served settings switches the page into no-login mode.
        BackendStub.data.getAsJsonObject("appSettings").addProperty("platform", "Instagram");
        launch();
        View sheet = tapOffer(0, 5, 2);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.oz).getVisibility());
        click(sheet, R.id.eq);
        // An empty username field blocks the purchase with a toast; once filled, billing starts
        // with the same sku as the logged-in buy.
        assertEquals("Please enter your TikTok username", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.w1)).setText("typed_name");
        click(sheet, R.id.eq);
        assertEquals("iap.tik.follow.tier1", screen().getNextStartedActivityForResult().intent.getStringExtra("sku"));
    }

    /** A subscription keeps its template's second sentence and a renewal line, a package fills two counts, a VIP bonus adds to the count, an original price fills c1. */
    @Test
    public void descriptionTemplatesFollowTheOfferType() throws Exception {
        // Gives the likes tab's third offer an original price before launch, so the served
        // settings carry it.
        BackendStub.data.getAsJsonObject("offers").getAsJsonArray("likes").get(2).getAsJsonObject().addProperty("originalPrice", "$4.49");
        launch();
        login();
        View sheet = tapOffer(0, 5, 4);
        assertEquals(" Get 100 followers and 200 coins every week", text(sheet, R.id.rd));
        assertEquals("Renews automatically at $4.99 per week. Cancel anytime.", text(sheet, R.id.ri));
        // The popup is dismissed between taps, so each tapOffer reads the sheet it just opened,
        // not one left over.
        popup().dismiss();
        sheet = tapOffer(0, 5, 3);
        assertEquals(" Get 550 followers", text(sheet, R.id.rd));
        assertEquals("+10%off", text(sheet, R.id.abt));
        assertEquals("VIP members receive bonus quantity on every order", text(sheet, R.id.abq));
        // The VIP offer shows its bonus percentage and note and hides the c6 view.
        assertEquals(View.GONE, sheet.findViewById(R.id.c6).getVisibility());
        popup().dismiss();
        sheet = tapOffer(2, 3, 2);
        assertEquals(" Get 100 followers and 200 likes", text(sheet, R.id.rd));
        popup().dismiss();
        sheet = tapOffer(1, 3, 2);
        assertEquals("$4.49", text(sheet, R.id.a02));
        assertEquals("Only $4.49. Get 1000 likes", text(sheet, R.id.rd));
    }

    /** The page's handlers, for events posted the way the rest of the app posts them. */
    @Test
    public void eventsUpdateBalancePricesPagesAndReports() throws Exception {
        MyApplication.supportWhatsApp = null;
        launch();
        login();
        // supportWhatsApp being set again marks that this launch's settings have loaded.
        idleUntil(() -> MyApplication.supportWhatsApp != null);
        // Report logging goes to the own server, whose /log context keeps request bodies; the 402
        // code is only for googlePayCallBack.
        EventReporter.INSTANCE.setLogUrl(ownServer(402) + "log");
        AppSettings settings = AppConfigHolder.Companion.getInstance().getAppSettings();
        User richer = new User();
        richer.coins = 250;
        settings.user = richer;
        PagerAdapter tabs = pager().getAdapter();
        post(new ChangeCoinEvent("coinChanged", settings, true));
        idleUntil(() -> view(R.id.vv).getVisibility() == View.VISIBLE);
        // The coin event rebuilds the tabs, so the pager's adapter is a new instance.
        assertNotSame(tabs, pager().getAdapter());
        // The balance text updates after a delay; 1.6 s of looper time pass before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("250", text(R.id.a8t));
        assertEquals(250, AppConfigHolder.Companion.getInstance().getBalance());

        settings.limitTimeViewOffer.originalPrice = "$1.49";
        post("UpdateViewPrice");
        assertEquals("$1.49", text(R.id.t0));
        AppConfigHolder.Companion.getInstance().setFollowers(2000);
        AppConfigHolder.Companion.getInstance().setLikes(10);
        post("ifNeedChange");
        assertEquals("2000", text(R.id.a96));
        assertEquals("5400", text(R.id.a9f));

        // needShowBigSale moves the pager to the held settings' bigSaleIndex.
        settings.bigSaleIndex = 2;
        post("needShowBigSale");
        assertEquals(2, pager().getCurrentItem());
        post("GoGiftBuy");
        assertEquals(0, pager().getCurrentItem());
        pager().setCurrentItem(1);
        post("to_sub_service");
        assertEquals(0, pager().getCurrentItem());
        post(new MessageTabJumpEvent("likes", 0, 0));
        assertEquals(1, pager().getCurrentItem());
        CouponUseEvent coupon = new CouponUseEvent();
        coupon.index = 2;
        post(coupon);
        assertEquals(2, pager().getCurrentItem());
        // Coupon index 9 is past the page's three tabs, and the pager goes to tab 0.
        coupon.index = 9;
        post(coupon);
        assertEquals(0, pager().getCurrentItem());

        post("COINS_NOT_ENOUGH_EVENT");
        assertNotNull(popup().getContentView().findViewById(R.id.e8));
        post(new GeneralEvent("PayPalRedirect", "https://paypal.example/checkout"));
        assertEquals("https://paypal.example/checkout", screen().getNextStartedActivity().getDataString());
        post(new HtmlEvent("ghost", "user_info_empty", "<html></html>"));
        // The HTML event's failure reason reaches the own server as a JSON report containing
        // "fail_reason":"user_info_empty".
        idleUntil(() -> logged.stream().anyMatch(event -> event.contains("\"fail_reason\":\"user_info_empty\"")));
    }

    /** Big sale at the third start (on the post page) or after three ads (page shown again), free tab first, each big sale once. */
    @Test
    public void bigSaleAfterThreeOpensOrAdsAndFreeTabWhenShown() throws Exception {
        relaunch();
        // Two starts have been made, and the big sale has not been shown yet.
        assertFalse(AppState.bigSaleShown);
        controller.destroy();
        // Registered before the third start, so the needShowBigSale it posts is captured in
        // events.
        EventBus.getDefault().register(this);
        launch();
        assertTrue(AppState.bigSaleShown);
        assertTrue(events.contains("needShowBigSale"));
        assertTrue(AppConfigHolder.Companion.getInstance().getNeedRefresh());
        assertTrue(page.getUserVisibleHint());

        events.clear();
        AppState.bigSaleShown = false;
        AppState.appOpenCount = 0;
        // Open count cleared, three ads recorded and a free tab present, so only the ad count can
        // trigger the big sale this time.
        AppState.adCount = 3;
        AppState.hasFreeTab = true;
        pager().setCurrentItem(2);
        ViewPager host = controller.get().findViewById(R.id.main_pager);
        host.setCurrentItem(0);
        host.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        // With a free tab, showing the page again moves the inner pager from tab 2 to the free tab
        // at 0, posting toShowFree alongside needShowBigSale.
        assertEquals(0, pager().getCurrentItem());
        assertTrue(events.containsAll(Arrays.asList("toShowFree", "needShowBigSale")));
        assertTrue(AppState.bigSaleShown);
    }
}
