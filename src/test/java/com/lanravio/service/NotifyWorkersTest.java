/*
 * Robolectric tests of the two notification workers, whose doWork is called directly with
 * hand-built WorkerParameters and not through WorkManager's scheduler. Each test checks the
 * returned Result, the preference values the worker reads or resets, and notification id 2223,
 * whose content intent must open SplashV2Activity. A separate test checks that both workers are
 * already enqueued as unique work by the time the test application exists.
 */
package com.lanravio.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.service.main.SplashV2Activity;
import com.lanravio.service.service.FollowTaskNotifyWorker;
import com.lanravio.service.service.SkipNotifyWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyWorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh id on each call, empty input data, no tags and Runnable::run as the executor, so
     * anything run on it runs on the calling thread.
     */
    private static WorkerParameters params() {
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void assertOpensSplash(Notification notification) {
        assertEquals(SplashV2Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startSchedulesBothWorkers() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        // The test itself enqueues nothing, so both unique works must already have been enqueued
        // while the test application was being created.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("FollowTaskNotify").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("SkipNotify").get().get(0).getState());
    }

    @Test
    public void followTaskWorkerResetsRemoveTimeAndNotifies() {
        // Preset to a nonzero value so that reading 0 afterwards proves the worker reset it; the
        // default -1 separates a reset from a missing key.
        SpUtils.putLong(app, "SP_CONTROL_REMOVE_TIME", 1234L);
        ListenableWorker.Result result = new FollowTaskNotifyWorker(app, params()).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        assertEquals(0L, SpUtils.getLong(app, "SP_CONTROL_REMOVE_TIME", -1));
        assertOpensSplash(notifications().getNotification(2223));
    }

    @Test
    public void skipWorkerRetriesWhileSkipIsActiveThenNotifies() {
        // A skip time one minute ahead keeps the worker in retry with nothing posted; a time 1 ms
        // in the past then lets the same worker succeed and post.
        SpUtils.putLong(app, "SP_TRIGGER_SKIP_CONTROL_TIME", System.currentTimeMillis() + 60_000);
        assertEquals(ListenableWorker.Result.retry(), new SkipNotifyWorker(app, params()).doWork());
        assertNull(notifications().getNotification(2223));

        SpUtils.putLong(app, "SP_TRIGGER_SKIP_CONTROL_TIME", System.currentTimeMillis() - 1);
        assertEquals(ListenableWorker.Result.success(), new SkipNotifyWorker(app, params()).doWork());
        Notification notification = notifications().getNotification(2223);
        // The posted notification's title must equal the app_name string resource.
        assertEquals(app.getString(com.tikreports.like.fans.tik.follow.tok.app.R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertOpensSplash(notification);
    }
}
