/*
 * Robolectric tests of what application start does against BackendStub: the settings it serves end
 * up in MyApplication statics, AppState and cached preferences, and the launcher intent resolves
 * to SplashV2Activity. The settings request is asynchronous, so tests that depend on it call
 * awaitStubSettings first. Some tests then call onCreate again after changing the stub data or the
 * base URL. The stub starts once per class, and its data is shared by every test. @After therefore
 * puts back the base URL property and the stub's adAppKey that individual tests change.
 */
package com.lanravio.service;

import android.app.Application;
import android.content.Intent;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.callbacks.ShortCutReceiver;
import com.lanravio.service.config.AppState;
import com.lanravio.service.main.SplashV2Activity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.BackendStub;

import static com.lanravio.service.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Read when the class loads, before any test points the property elsewhere; restore writes
     * this value back.
     */
    private static final String BASE_URL = System.getProperty("api.base.url");

    @BeforeClass
    public static void startStub() throws Exception {
        BackendStub.start();
    }

    @After
    public void restore() {
        System.setProperty("api.base.url", BASE_URL);
        // noAdKeyIsCachedEmpty sets this shared value to "-1"; putting it back keeps later tests'
        // awaitStubSettings from waiting for a key the stub no longer serves.
        BackendStub.data.getAsJsonObject("newAppSettings").addProperty("adAppKey", "om-stub-app-key");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Storage is new in each test, so the cached key tells that this start's settings arrived. */
    private static void awaitStubSettings() throws InterruptedException {
        // Polls through TestSupport.idleUntil, which drains the main looper until the cached key
        // matches and fails after 10 s.
        idleUntil(() -> "om-stub-app-key".equals(SpUtils.get(app(), "SP_OM_AD_KEY", "")));
    }

    @Test
    public void startLoadsServerSettingsAndShowsLauncher() throws Exception {
        awaitStubSettings();
        assertEquals("15550001111", MyApplication.supportWhatsApp);
        assertEquals("stub_support", MyApplication.supportIns);
        assertEquals(5, MyApplication.taskCountAfterDialog);
        assertTrue(MyApplication.usePaypal);
        assertTrue(MyApplication.isGooglePlay);
        assertTrue(SpUtils.get(app(), "SP_IS_SHOW_SUB_POP", false));
        assertTrue(AppState.omAdsInitialized);

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashV2Activity.class.getName(), launch.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(SplashV2Activity.class, launch).setup().get().isFinishing());
    }

    @Test
    public void noAdKeyIsCachedEmpty() throws Exception {
        awaitStubSettings();
        BackendStub.data.getAsJsonObject("newAppSettings").addProperty("adAppKey", "-1");
        app().onCreate();
        // A served "-1" must end up cached as "". The default "x" keeps a missing key from passing
        // the check.
        idleUntil(() -> "".equals(SpUtils.get(app(), "SP_OM_AD_KEY", "x")));
    }

    @Test
    public void failedSettingsRequestKeepsDefaults() throws Exception {
        awaitStubSettings();
        MyApplication.supportWhatsApp = "15555550100";
        MyApplication.taskCountAfterDialog = 10;
        // Nothing normally listens on port 1 of the loopback address, so this start's settings
        // request fails.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        ShadowLog.clear();
        app().onCreate();
        // A log under the tag "common" marks that the failed request has been handled; only after
        // that can the values set above be checked as unchanged.
        idleUntil(() -> !ShadowLog.getLogsForTag("common").isEmpty());
        assertEquals("15555550100", MyApplication.supportWhatsApp);
        assertEquals(10, MyApplication.taskCountAfterDialog);
    }

    @Test
    public void unavailableReferrerServiceStillFinishes() {
        // Cleared first, so that true afterwards can only come from this onCreate; no looper
        // idling follows, so it must be set during the call itself.
        AppState.installReferrerFinished = false;
        app().onCreate();
        assertTrue(AppState.installReferrerFinished);
    }

    @Test
    public void shortcutBroadcastIsLogged() {
        ShadowLog.clear();
        app().sendBroadcast(new Intent(app(), ShortCutReceiver.class));
        // Broadcasts are delivered on the main looper, so the receiver has not run until the
        // looper is idled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("onReceive: ", ShadowLog.getLogsForTag("ShortCutReceiver").get(0).msg);
    }
}
