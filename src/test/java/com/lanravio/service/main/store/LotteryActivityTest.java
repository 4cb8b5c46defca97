/*
 * Runs LotteryActivity under Robolectric against BackendStub, covering coin, free and paid spins,
 * the Google Play and PayPal purchase flows, the go button's glow, navigation events, the board
 * layout and daily limits on failure popups. Before each test the device's server record is
 * fetched and set to 100 coins. Tests then change that record to shape the server's answers, or
 * read it to see what the server charged or granted. launch fills controller and activity once the
 * server data has arrived. drawnCells turns the legacy canvas's text history into board cells, and
 * both assertStoppedOn and the board test rely on it. close tears the screen down in lifecycle
 * order and unregisters the test from EventBus.
 */
package com.lanravio.service.main.store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.lanravio.common.net.BaseBean;
import com.lanravio.common.utils.DeviceUtil;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.AppConfigHolder;
import com.lanravio.service.MyApplication;
import com.lanravio.service.base.activity.GooglePayActivity;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.entity.ChangePageEvent;
import com.lanravio.service.main.PayPalWebActivity;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.account.FeedbackActivity;
import com.lanravio.service.main.post.PostFragmentV6;
import com.lanravio.service.main.sub.SubActivity;
import com.lanravio.service.utils.NumberFormatter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BackendStub;

import static com.lanravio.service.TestSupport.advanceUntil;
import static com.lanravio.service.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lottery screen against the backend stub; then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LotteryActivityTest {
    /**
     * Filled by onEvent in the order events are posted, once a test registers this instance.
     */
    private final List<Object> events = new ArrayList<>();
    private ActivityController<LotteryActivity> controller;
    private LotteryActivity activity;
    /**
     * BackendStub's record for this device's id; tests set coins or paidSpins on it and read back
     * what the server changed.
     */
    private BackendStub.Device device;

    @BeforeClass
    public static void startStub() throws Exception {
        BackendStub.start();
    }

    @Before
    public void freshDevice() {
        // Cleared so each launch loads settings from the server again.
        AppConfigHolder.Companion.getInstance().setAppSettings(null);
        device = BackendStub.device(DeviceUtil.getDeviceId(app()));
        // 100 is the balance the screen shows first in every test.
        device.coins = 100;
    }

    @After
    public void close() {
        shadowOf(Looper.getMainLooper()).idle();
        if (controller != null) {
            // Null when a test never launched; pause and stop come before destroy to follow the
            // lifecycle.
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Declared for Object, so it receives every event type posted while this test is registered.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The screen as launched, once the server's settings and lottery state have filled it. Its
     * window gets the focus and app visibility a shown window has on a device (Robolectric gives
     * neither; Lottie plays only in a visible window).
     */
    private void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(LotteryActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // tvGoHead is empty until server data fills it, which marks the screen as loaded.
        idleUntil(() -> activity.tvGoHead.getText().length() > 0);
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is dismissed, so callers can wait for a
        // shown one.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String coinText() {
        return activity.tvCoinCount.getText().toString();
    }

    /** The texts a board view draws, by cell (0-8 row by row). */
    private static Map<Integer, String> drawnCells(View view) {
        // The bitmap only gives the canvas a size matching the view; in LEGACY graphics mode the
        // shadow canvas records each drawn text with its position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        Map<Integer, String> cells = new HashMap<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadow.getDrawnTextEvent(i);
            // Maps a text's position onto a 3x3 grid as row * 3 + column. For example, on a 300 by
            // 300 view, text at x 250 and y 150 gives row 1 and column 2, so cell 5; a later text
            // in the same cell replaces an earlier one.
            cells.put((int) (text.y * 3 / view.getHeight()) * 3 + (int) (text.x * 3 / view.getWidth()), text.text);
        }
        return cells;
    }

    private static JsonArray prizes(String type) {
        return BackendStub.data.getAsJsonObject("appSettings").getAsJsonObject("turntable_task")
                .getAsJsonObject(type).getAsJsonArray("turntable");
    }

    /** The wheel highlights the prize won, on the cell of its place in the type's list. */
    private void assertStoppedOn(String type, int won) {
        int index = 0;
        // Finds the first prize whose count equals the win; a win missing from the list runs past
        // its end and throws.
        while (prizes(type).get(index).getAsJsonObject().get("count").getAsInt() != won) {
            index++;
        }
        // Map.of with one entry demands that exactly one text is drawn, on the cell prizePositions
        // gives for that prize's index.
        assertEquals(Map.of(activity.lotteryView.prizePositions.get(index), String.valueOf(won)), drawnCells(activity.lotteryView));
    }

    /** The start screen opens the lottery, whose gold icon leads back to the post page. */
    @Test
    public void splashOpensTheLotteryWhoseGoldIconLeadsToThePostPage() throws Exception {
        ActivityController<SplashV2Activity> splash = Robolectric.buildActivity(SplashV2Activity.class).setup();
        ViewPager pages = splash.get().findViewById(R.id.main_pager);
        // Waits until the pager has its adapter before selecting page 0, which holds btn_lottery.
        idleUntil(() -> pages.getAdapter() != null);
        pages.setCurrentItem(0);
        splash.get().findViewById(R.id.btn_lottery).performClick();
        assertEquals(LotteryActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Robolectric only records the start intent, so the lottery screen is built separately
        // here.
        launch();
        activity.ivNavGold.performClick();
        // The gold icon's effect is seen on the still-live start screen, whose pager now shows the
        // post page.
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()) instanceof PostFragmentV6);
        splash.pause().stop().destroy();
    }

    @Test
    public void coinSpinStopsOnTheServerResult() throws Exception {
        launch();
        assertEquals("100", coinText());
        activity.btnGoTurntable.performClick();
        // The 10-coin cost is taken locally at once, before the server answers.
        assertEquals("90", coinText());
        advanceUntil(() -> alertText() != null);

        // The server charges 10 and adds the prize to its record; for example, a prize of 30
        // leaves 120, and 120 - 90 = 30.
        int won = device.coins - 90;
        assertEquals(activity.getString(R.string.lottery_win).replace("c1", String.valueOf(won)), alertText());
        assertStoppedOn("coin", won);
        // The shown balance counts up to the new total, 90 + won, rather than jumping to it.
        advanceUntil(() -> coinText().equals(String.valueOf(90 + won)));
        assertEquals("+" + won, activity.tvAddedCoin.getText().toString());
        assertTrue(activity.btnGoTurntable.isClickable());
    }

    /** Short here: refused before the server; short only on the server: its refusal shows, and its balance again. */
    @Test
    public void shortBalanceIsRefused() throws Exception {
        launch();
        // The server holds only 5 while the screen still shows 100, so the local check passes and
        // deducts to 90. The server refuses, and the screen then shows its balance of 5.
        device.coins = 5;
        activity.btnGoTurntable.performClick();
        assertEquals("90", coinText());
        idleUntil(() -> "Not enough coins.".equals(alertText()));
        idleUntil(() -> coinText().equals("5"));
        ShadowDialog.getLatestDialog().dismiss();

        // Now 5 is below the cost, so the screen refuses by itself with its own string and the
        // server's balance stays 5.
        activity.btnGoTurntable.performClick();
        idleUntil(() -> alertText() != null);
        assertEquals(activity.getString(R.string.not_enough_coins), alertText());
        assertEquals("5", coinText());
        assertEquals(5, device.coins);
        assertTrue(activity.btnGoTurntable.isClickable());
    }

    @Test
    public void freeSpinHasNoAd() throws Exception {
        launch();
        activity.btnFreeTurnTable.performClick();
        // With no ad loaded, the free spin gives up after waiting and shows a toast; no ad view is
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(activity.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.mopub_layout.getChildCount());
    }

    @Test
    public void googlePlayAnswersUnpaidThenSubscriptionOffer() throws Exception {
        launch();
        activity.btnBuyTurntable.performClick();
        View sheet = activity.popupWindow.getContentView();
        assertEquals("$2.99", ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString());
        // A positive height shows the sheet was laid out, not only created.
        assertTrue(activity.popupWindow.getHeight() > 0);
        sheet.findViewById(R.id.btn_confirm).performClick();

        ShadowActivity.IntentForResult billing = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1014, billing.requestCode);
        assertEquals("lottery.spin.299", billing.intent.getStringExtra("sku"));
        // GooglePayActivity, run with the same intent, finishes with no result intent, which is
        // the unpaid case.
        Activity pay = Robolectric.buildActivity(GooglePayActivity.class, billing.intent).setup().get();
        idleUntil(pay::isFinishing);
        assertNull(shadowOf(pay).getResultIntent());
        // The unpaid result closes the sheet and offers a subscription, and the spin type stays
        // coin.
        shadowOf(activity).receiveResult(billing.intent, shadowOf(pay).getResultCode(), null);
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(SubActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("coin", activity.turntableType);
    }

    @Test
    public void payPalWebScreenUnpaidShowsPaymentFailPopup() throws Exception {
        // usePaypal is set after startup, and the sheet offers the cl_party option only once it is
        // true.
        idleUntil(() -> MyApplication.usePaypal);
        launch();
        activity.btnBuyTurntable.performClick();
        View sheet = activity.popupWindow.getContentView();
        sheet.findViewById(R.id.cl_party).performClick();
        sheet.findViewById(R.id.btn_confirm).performClick();

        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayPalWebActivity.class.getName(), web.intent.getComponent().getClassName());
        // The web payment URL names the offer and carries this device's id.
        assertTrue(web.intent.getStringExtra("url").contains("offerId=lottery_spin&deviceId=" + DeviceUtil.getDeviceId(app())));
        Activity payPal = Robolectric.buildActivity(PayPalWebActivity.class, web.intent).setup().get();
        // Leaving with back ends the web payment unpaid.
        payPal.onBackPressed();
        assertTrue(payPal.isFinishing());
        shadowOf(activity).receiveResult(web.intent, shadowOf(payPal).getResultCode(), null);

        assertTrue(popup().isShowing());
        // The failure popup's feedback button opens FeedbackActivity with type 1008.
        popup().getContentView().findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(1008, feedback.getIntExtra("type", 0));
    }

    @Test
    public void purchaseCheckStaysInForce() throws Exception {
        launch();
        activity.btnBuyTurntable.performClick();
        activity.popupWindow.getContentView().findViewById(R.id.btn_confirm).performClick();
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Even with result code 0, the returned purchase data goes to the server check; the empty
        // JSON and "none" signature fail it.
        shadowOf(activity).receiveResult(billing, 0, new Intent().putExtra("originalJson", "{}").putExtra("signature", "none"));
        // one task at a time, so the overlay is seen before the server's answer hides it
        for (int i = 0; i < 20 && activity.progressBarLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // If the overlay never showed within 20 tasks, this fails here rather than at the wait
        // below.
        assertEquals(View.VISIBLE, activity.progressBarLayout.getVisibility());
        idleUntil(() -> activity.progressBarLayout.getVisibility() == View.GONE);
        // After a failed check, both the wheel type and the spin type stay coin, so no paid spin
        // is granted.
        assertEquals("coin", activity.turntableType);
        assertEquals("coin", activity.spinType);
    }

    /** Behind the purchase check: a verified purchase switches to an IAP spin; the go button spins with coins again. */
    @Test
    public void verifiedPurchaseRunsAnIapSpin() throws Exception {
        launch();
        // Calls the observer's success directly, as a verified purchase would, without asking the
        // server to verify.
        new GooglePayObserver(new LotteryPurchaseTask(activity, new Intent(), "OFFER_TYPE_LOTTERY", "2.99", "lottery.spin.299"))
                .OnSuccess(new BaseBean<>());
        assertEquals("iap", activity.spinType);
        // The go button stays locked while the paid spin runs.
        assertFalse(activity.btnGoTurntable.isClickable());
        idleUntil(() -> alertText() != null);
        // The server holds no paid spin for this device, so it refuses the spin and charges no
        // coins.
        assertEquals("No spin left to use.", alertText());
        assertEquals(100, device.coins);

        activity.btnGoTurntable.performClick();
        // After the paid attempt, the go button spins with coins again and deducts 10 at once.
        assertEquals("90", coinText());
        advanceUntil(() -> activity.btnGoTurntable.isClickable());
    }

    /** A bought spin waiting on the server starts one IAP spin by itself. */
    @Test
    public void waitingPaidSpinRunsOnce() throws Exception {
        // A paid spin waiting on the server when the screen opens.
        device.paidSpins = 1;
        launch();
        assertFalse(activity.btnGoTurntable.isClickable());
        advanceUntil(() -> alertText() != null);
        // A paid spin charges no coins, so the whole gain over 100 is the prize.
        int won = device.coins - 100;
        assertEquals(activity.getString(R.string.lottery_win).replace("c1", NumberFormatter.INSTANCE.format(won)), alertText());
        // The server's waiting spin is used up, so it runs only once.
        assertEquals(0, device.paidSpins);
        assertStoppedOn("iap", won);
    }

    /** The go button's glow replays once after each run, however often the screen was resumed. */
    @Test
    public void glowReplaysOnceAfterEachRun() throws Exception {
        launch();
        // Waits for the animation to load, since the glow cannot play before that.
        idleUntil(() -> activity.butBg.getComposition() != null);
        // Two pause and resume cycles would schedule extra replays if each resume added one.
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AtomicInteger starts = new AtomicInteger();
        activity.butBg.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                starts.incrementAndGet();
            }
        });
        // Exactly one start in this window shows that the resumes did not stack replays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(1, starts.get());
    }

    @Test
    public void backAndGoldButtonsPostTheirEvents() throws Exception {
        launch();
        // Registered after launch, so only the two clicks' events are recorded.
        EventBus.getDefault().register(this);
        activity.ivNavGold.performClick();
        activity.findViewById(R.id.head_back).performClick();
        // The gold icon posts ChangePageEvent for page 1; back posts ChangeCoinEvent with the
        // current 100 coins and finishes the screen.
        assertEquals(1, ((ChangePageEvent) events.get(0)).getPage());
        assertEquals(100, ((ChangeCoinEvent) events.get(1)).getAppSettings().user.coins);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boardPlacesPrizesClockwiseFromTopLeft() throws Exception {
        launch();
        Map<Integer, String> cells = drawnCells(activity.lotteryViewBg);
        // Cells in clockwise order from the top left, skipping the centre cell 4.
        int[] clockwise = {0, 1, 2, 5, 8, 7, 6, 3};
        for (int i = 0; i < 8; i++) {
            assertEquals(prizes("coin").get(i).getAsJsonObject().get("count").getAsString(), cells.get(clockwise[i]));
        }
        // The centre cell shows the 10-coin cost of a spin.
        assertEquals("10 Coins", cells.get(4));
    }

    @Test
    public void failAndSubscriptionPopupsAtMostThreeTimesADay() throws Exception {
        launch();
        PopupWindow last = null;
        // Each round sends a PayPal failure event and a Google Play result with code 0. The first
        // three rounds each show a new popup and open SubActivity; the fourth shows neither.
        for (int i = 1; i <= 4; i++) {
            EventBus.getDefault().post("PayPalBuyFail");
            activity.onActivityResult(1014, 0, null);
            Intent sub = shadowOf(activity).getNextStartedActivity();
            if (i <= 3) {
                assertNotSame(last, popup());
                assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
            } else {
                assertSame(last, popup());
                assertNull(sub);
            }
            last = popup();
        }
        // The stored value ends in the day's count, 3.
        assertTrue(SpUtils.getString(app(), "SP_PAY_FAIL", "").endsWith("_3"));

        // Stamping both counts with a time 24 hours back places them on an earlier day, so the
        // limits start over and the subscription count restarts at 1.
        long yesterday = System.currentTimeMillis() - 24 * 3600_000L;
        SpUtils.putString(app(), "SP_PAY_FAIL", yesterday + "_3");
        SpUtils.putString(app(), "SP_SUB_POP_SHOW", yesterday + "_3");
        EventBus.getDefault().post("PayPalBuyFail");
        activity.onActivityResult(1014, 0, null);
        assertNotSame(last, popup());
        assertEquals(SubActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SpUtils.getString(app(), "SP_SUB_POP_SHOW", "").endsWith("_1"));
    }
}
