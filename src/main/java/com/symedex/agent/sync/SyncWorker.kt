package com.symedex.agent.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.symedex.agent.di.AgentGraph

/**
 * Thin periodic-work wrapper around [SyncCoordinator]; all real logic lives in
 * the coordinator.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val coordinator = AgentGraph.get(applicationContext).syncCoordinator()
        return try {
            val report = coordinator.sync()
            // A retry report goes through WorkManager's backoff instead of waiting a full period.
            if (report.shouldRetry) Result.retry() else Result.success()
        } catch (e: Exception) {
            // Any failure is left to WorkManager's retry with backoff.
            Result.retry()
        }
    }

    companion object {
        /**
         * Renaming this would queue a second periodic job next to the existing one.
         */
        const val UNIQUE_NAME = "honeypot-agent-sync"
    }
}
