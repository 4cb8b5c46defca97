/*
 * Makes sure WorkManager is set up, then schedules two daily reminder workers under unique names.
 * Repeat calls keep the existing schedule, because KEEP leaves enqueued work of the same name
 * untouched, so the timers are neither reset nor duplicated.
 */
package com.lanravio.service.utils;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lanravio.service.service.FollowTaskNotifyWorker;
import com.lanravio.service.service.SkipNotifyWorker;

import java.util.concurrent.TimeUnit;

/** Starts the service module: WorkManager and the two reminder workers, each once a day. */
public class ServiceSetup {
    public static void init(Context context) {
        // WorkManager.initialize throws if it was already initialized, so it runs only when
        // nothing has set WorkManager up yet.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        WorkManager workManager = WorkManager.getInstance(context);
        // The one-day initial delay means neither reminder fires on the day of the first call.
        workManager.enqueueUniquePeriodicWork("FollowTaskNotify", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(FollowTaskNotifyWorker.class, 1, TimeUnit.DAYS)
                        .setInitialDelay(1, TimeUnit.DAYS).build());
        workManager.enqueueUniquePeriodicWork("SkipNotify", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SkipNotifyWorker.class, 1, TimeUnit.DAYS)
                        .setInitialDelay(1, TimeUnit.DAYS).build());
    }
}
