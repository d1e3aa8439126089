package com.symedex.agent

import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.symedex.agent.sync.SyncWorker
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkTest : AgentTestBase() {

    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<SyncWorker>(context).build().doWork() }

    @Test
    fun mainActivitySchedulesThePeriodicSync() {
        launch()
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncWorker.UNIQUE_NAME).get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        assertEquals(15 * 60_000L, work.single().periodicityInfo?.repeatIntervalMillis)
    }

    @Test
    fun workerRunsTheSyncAndAsksForARetryWhenItFails() {
        storeActivation()
        addCall(1, "+79035550101", 1_000)
        answers["GET /api/agent/tasks"] = MockResponse().setResponseCode(500)
        assertEquals(ListenableWorker.Result.retry(), runWorker())

        answers["GET /api/agent/tasks"] = json("""{"tasks":[]}""")
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(1, runBlocking { graph().triageUseCase().reviewItems() }.size)
    }
}
