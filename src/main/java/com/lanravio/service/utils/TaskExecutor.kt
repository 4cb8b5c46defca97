package com.lanravio.service.utils

import java.util.concurrent.Executors

/** Runs tasks off the main thread. */
object TaskExecutor {
    private val background = Executors.newCachedThreadPool()

    fun runInBackground(task: Runnable) {
        background.execute(task)
    }
}
