/*
 * One cached thread pool serves all background work, reusing idle threads and adding new ones
 * without a cap; main-thread work is posted through a Handler on the main Looper, so it runs after
 * the current message, never inline.
 */
package com.lanravio.service.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs tasks off the main thread, or posts them to it. */
object TaskExecutor {
    private val background = Executors.newCachedThreadPool()

    fun runInBackground(task: Runnable) {
        background.execute(task)
    }

    fun runOnMain(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    fun runOnMainDelayed(task: Runnable, delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed(task, delayMs)
    }
}
