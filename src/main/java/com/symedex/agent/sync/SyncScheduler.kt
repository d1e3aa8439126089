/*
 * Registers SyncWorker with WorkManager as one named periodic job that runs only while the device
 * has a network connection. Retries back off exponentially from 10 seconds.
 */
package com.symedex.agent.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Periodic background sync, run only while a network connection is available.
 */
object SyncScheduler {

    /**
     * Fifteen minutes is WorkManager's minimum periodic interval, so a smaller value would not
     * make sync run more often.
     */
    private const val REPEAT_INTERVAL_MINUTES = 15L

    fun schedule(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The backoff applies whenever SyncWorker returns retry, so delays grow from 10 seconds
        // (about 20, then 40 seconds).
        val request = PeriodicWorkRequestBuilder<SyncWorker>(
            REPEAT_INTERVAL_MINUTES,
            TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
            .build()

        // KEEP means a repeat call leaves the already-enqueued job and its schedule in place
        // instead of replacing it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SyncWorker.UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }
}
