/*
 * Polling helpers for Robolectric tests whose results come back on other threads and are delivered
 * through the main looper. Each loop checks the condition, fails once 10 s of wall-clock time have
 * passed, runs main-looper work, then sleeps briefly so background threads can make progress.
 * idleUntil only runs tasks that are already due. advanceUntil also moves the looper's clock
 * forward, so delayed messages fire. awaitPostPage builds on idleUntil to find the post fragment
 * and wait for its tab adapter.
 */
package com.lanravio.service;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.main.post.PostFragmentV6;
import com.tikreports.like.fans.tik.follow.tok.app.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waits for main-thread deliveries (answers of the backend stub), main-thread time and the start screen's pages under Robolectric. */
public final class TestSupport {
    /**
     * The deadline is measured in real milliseconds from the first call, so a condition that never
     * holds fails after about 10 s, not after a number of rounds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // idle runs only tasks that are already due; the 10 ms sleep gives real network and
            // worker threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets main-thread time pass (animations, timers) until the condition holds. */
    public static void advanceUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Each round moves the main looper's clock 50 ms, so delayed messages such as
            // countdown ticks fire. Real time passes only through the 5 ms sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The start screen's post page, given once the settings are held, when its offer tabs are in. */
    public static PostFragmentV6 awaitPostPage(SplashV2Activity screen) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable; each poll may
        // replace it with the latest matching fragment that has a view.
        PostFragmentV6[] page = new PostFragmentV6[1];
        idleUntil(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PostFragmentV6 && fragment.getView() != null) {
                    page[0] = (PostFragmentV6) fragment;
                }
            }
            // The page counts as ready only once its pager has an adapter, which the caller's doc
            // ties to the offer tabs being in place.
            return page[0] != null && ((ViewPager) page[0].requireView().findViewById(R.id.zq)).getAdapter() != null;
        });
        return page[0];
    }
}
