package com.symedex.agent.sync

import com.symedex.agent.audio.VoiceNoteUploader
import com.symedex.agent.data.CallLogRepository
import com.symedex.agent.data.calllog.CallLogCursor
import com.symedex.agent.data.calllog.CallLogReader
import com.symedex.agent.data.db.CallMarkDao
import com.symedex.agent.data.db.CursorDao
import com.symedex.agent.data.net.AgentApi
import com.symedex.agent.data.net.AuthTokenStore
import com.symedex.agent.data.net.SeedEventRequestDto
import com.symedex.agent.domain.SeedDetector
import com.symedex.agent.domain.SeedResolver
import com.symedex.agent.domain.SignalMapper
import java.time.Instant

/**
 * One sync: seed calls become seed events, new unknown calls become PENDING marks, and unsynced
 * offers become signals with their voice notes. A network or HTTP error escapes [sync].
 */
class SyncCoordinator(
    private val tokenStore: AuthTokenStore,
    private val api: AgentApi,
    private val reader: CallLogReader,
    private val cursorDao: CursorDao,
    private val repository: CallLogRepository,
    private val callMarkDao: CallMarkDao,
    private val uploader: VoiceNoteUploader,
) {
    data class Report(
        val skippedNoAuth: Boolean = false,
        val shouldRetry: Boolean = false,
        val signalsUploaded: Int = 0,
        val seedEventsSent: Int = 0,
        val newTriageMarks: Int = 0,
    )

    suspend fun sync(): Report {
        if (tokenStore.getToken().isNullOrBlank()) return Report(skippedNoAuth = true)
        val tasks = api.getTasks().tasks
        val detector = SeedDetector.fromTasks(tasks)
        val resolver = SeedResolver(tasks)

        // Seed calls go before reconcile moves the checkpoint, so a failure sends them again.
        val checkpoint = cursorDao.get()?.let { CallLogCursor(it.lastId, it.lastDateMillis) } ?: CallLogCursor.EMPTY
        var seedEventsSent = 0
        for (call in reader.reconcile(checkpoint).calls) {
            val task = resolver.resolve(call.rawNumber).firstOrNull() ?: continue
            val callAt = Instant.ofEpochMilli(call.callAtMillis).toString()
            api.postSeedEvent(SeedEventRequestDto(task.seedFromPhone, callAt))
            seedEventsSent++
        }

        val outcome = repository.reconcile(detector::isSeed)

        var signalsUploaded = 0
        var shouldRetry = false
        for (mark in callMarkDao.getUnsyncedOffers()) {
            val request = SignalMapper.toSignalUpload(mark) ?: continue
            val response = api.postSignal(request)
            signalsUploaded++
            val url = response.voiceNoteUploadUrl
            // A failed note leaves the mark unsynced, so it goes again with a fresh URL.
            if (mark.hasVoiceNote && url != null && !uploader.upload(mark.callLogId, url)) {
                shouldRetry = true
            } else {
                callMarkDao.update(mark.copy(synced = true))
            }
        }
        return Report(
            shouldRetry = shouldRetry,
            signalsUploaded = signalsUploaded,
            seedEventsSent = seedEventsSent,
            newTriageMarks = outcome.newUnknownMarks,
        )
    }
}
