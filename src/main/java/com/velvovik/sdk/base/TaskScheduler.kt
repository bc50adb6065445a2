/*
 * All tasks share one thread named "TaskScheduler", which is never quit here and is made by the
 * first schedule call, so a slow task delays later ones.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.HandlerThread

/**
 * Runs tasks after a delay on one background worker thread, started on first use.
 */
object TaskScheduler {
    private val handler by lazy {
        Handler(HandlerThread("TaskScheduler").apply { start() }.looper)
    }

    fun schedule(delayMillis: Int, task: Runnable) {
        handler.postDelayed(task, delayMillis.toLong())
    }
}
