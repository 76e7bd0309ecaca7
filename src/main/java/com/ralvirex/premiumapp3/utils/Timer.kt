package com.ralvirex.premiumapp3.utils

import com.ralvirex.premiumapp3.services.CrashlyticsController
import java.util.TimerTask

/** One-shot delayed tasks on a shared daemon java.util.Timer; cancel through the returned TimerTask. */
object Timer {

    /**
     * A daemon thread does not keep the process alive. There is one thread, so a slow task delays
     * every later one.
     */
    private val timer = java.util.Timer("premiumapp3-timer", true)

    fun schedule(delayMs: Long, block: () -> Unit): TimerTask {
        val task = object : TimerTask() {
            // A throwing task would kill the shared timer thread, so failures are recorded instead.
            override fun run() {
                try { block() } catch (t: Throwable) { CrashlyticsController.recordException(t) }
            }
        }
        // java.util.Timer rejects a negative delay, so one is treated as zero.
        timer.schedule(task, delayMs.coerceAtLeast(0L))
        return task
    }
}
