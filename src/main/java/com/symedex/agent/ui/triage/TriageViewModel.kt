/*
 * Drives the triage screen by keeping one UiState in a StateFlow and updating it by copy after
 * every action. Review items come from TriageUseCase, and each CallMarkEntity is mapped to a flat
 * Item. Sync calls SyncCoordinator, turns its report or any exception into a one-shot message, and
 * then reloads the list. At most one VoiceNoteRecorder is held at a time. Starting a recording
 * stops the previous one, and marking an offer first stops a recording of that same call before
 * VoiceNoteStore is asked whether a note exists.
 */
package com.symedex.agent.ui.triage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.symedex.agent.audio.VoiceNoteRecorder
import com.symedex.agent.audio.VoiceNoteStore
import com.symedex.agent.data.db.CallMarkEntity
import com.symedex.agent.data.db.TriageStatus
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.domain.TriageUseCase
import com.symedex.agent.sync.SyncCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel of the triage list. Loads review items, routes actions through
 * [TriageUseCase], triggers sync, and starts/stops voice-note recording.
 *
 * [recorderProvider] supplies a new recorder per recording; production wires
 * `AgentGraph::newVoiceNoteRecorder`.
 */
class TriageViewModel(
    private val triage: TriageUseCase,
    private val syncCoordinator: SyncCoordinator,
    private val voiceNoteStore: VoiceNoteStore,
    private val recorderProvider: () -> VoiceNoteRecorder,
) : ViewModel() {

    /**
     * UI copy of one call mark; status is taken from the entity's triageStatus.
     */
    data class Item(
        val callLogId: Long,
        val phone: String?,
        val callAtMillis: Long,
        val status: TriageStatus,
        val topicLabel: String?,
        val hasVoiceNote: Boolean,
        val synced: Boolean,
    )

    data class UiState(
        val loading: Boolean = false,
        val syncing: Boolean = false,
        val items: List<Item> = emptyList(),
        /** callLogId currently being recorded, if any. */
        val recordingCallLogId: Long? = null,
        /** One-shot user-facing message (sync result, error), cleared by [consumeMessage]. */
        val message: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Set only after start succeeds, and cleared by stop, cancel and onCleared.
     */
    private var recorder: VoiceNoteRecorder? = null

    /** Reload the review list. */
    fun refresh() {
        // loading is raised before the fetch and lowered in the same update that stores the new
        // items.
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            val items = triage.reviewItems().map { it.toItem() }
            _state.update { it.copy(loading = false, items = items) }
        }
    }

    /** Runs a sync, then reloads the list and reports the result as a message. */
    fun sync() {
        // A call made while a sync is marked in progress returns without launching another.
        if (_state.value.syncing) return
        viewModelScope.launch {
            // The previous message is cleared so an old result is not shown while this sync runs.
            _state.update { it.copy(syncing = true, message = null) }
            val message = try {
                val report = syncCoordinator.sync()
                // skippedNoAuth is checked first, so a report with both flags true shows the
                // activation message.
                when {
                    report.skippedNoAuth -> "Сначала активируйте приложение"
                    report.shouldRetry -> "Синхронизация не завершилась, повторим позже"
                    else -> "Обновлено: новых звонков ${report.newTriageMarks}, " +
                        "отправлено сигналов ${report.signalsUploaded}"
                }
            } catch (e: Exception) {
                "Ошибка синхронизации: ${e.message ?: "нет сети"}"
            }
            // This runs outside the try, so the list is reloaded after a failed sync as well as a
            // successful one.
            val items = triage.reviewItems().map { it.toItem() }
            _state.update { it.copy(syncing = false, items = items, message = message) }
        }
    }

    fun markNotOffer(callLogId: Long) {
        viewModelScope.launch {
            triage.markNotOffer(callLogId)
            refreshNow()
        }
    }

    fun markOffer(callLogId: Long, topicLabel: String) {
        // A blank label such as "  " is ignored, and no message is set.
        if (topicLabel.isBlank()) return
        viewModelScope.launch {
            // Only a recording of this same call is stopped; a recording of a different call keeps
            // running.
            if (_state.value.recordingCallLogId == callLogId) stopRecordingInternal()
            val hasNote = voiceNoteStore.exists(callLogId)
            triage.markOffer(callLogId, topicLabel, hasNote)
            refreshNow()
        }
    }

    /** Begin recording for `callLogId`. */
    fun startRecording(callLogId: Long) {
        // A recording still in progress is stopped and kept first, so its recorder frees the microphone.
        stopRecordingInternal()
        // On failure, recorder stays null, and recordingCallLogId stays null because
        // stopRecordingInternal already cleared it, so only the error message changes.
        try {
            val rec = recorderProvider()
            rec.start(callLogId)
            recorder = rec
            _state.update { it.copy(recordingCallLogId = callLogId, message = null) }
        } catch (e: Exception) {
            _state.update { it.copy(message = "Не удалось начать запись: ${e.message}") }
        }
    }

    /** Stop and finalize the in-progress voice note. */
    fun stopRecording() {
        // stopRecordingInternal does not suspend; the launch only moves the call into
        // viewModelScope.
        viewModelScope.launch { stopRecordingInternal() }
    }

    fun cancelRecording() {
        // Unlike the stop path, this calls cancel on the recorder.
        recorder?.cancel()
        recorder = null
        _state.update { it.copy(recordingCallLogId = null) }
    }

    /**
     * Called by the UI after it shows the message, so the message is displayed only once.
     */
    fun consumeMessage() {
        _state.update { it.copy(message = null) }
    }

    private fun stopRecordingInternal() {
        recorder?.stop()
        recorder = null
        _state.update { it.copy(recordingCallLogId = null) }
    }

    /**
     * Unlike refresh, this runs inside the caller's coroutine without touching loading, so the
     * reload happens after the mark completes.
     */
    private suspend fun refreshNow() {
        val items = triage.reviewItems().map { it.toItem() }
        _state.update { it.copy(items = items) }
    }

    /**
     * Only the recorder is released; state is left as is because the ViewModel is going away.
     */
    override fun onCleared() {
        // Release any in-progress recording.
        recorder?.cancel()
        recorder = null
    }

    private fun CallMarkEntity.toItem() = Item(
        callLogId = callLogId,
        phone = phone,
        callAtMillis = callAtMillis,
        status = triageStatus,
        topicLabel = topicLabel,
        hasVoiceNote = hasVoiceNote,
        synced = synced,
    )

    companion object {
        /** Factory wiring dependencies from [AgentGraph]. */
        fun factory(graph: AgentGraph): ViewModelProvider.Factory = viewModelFactory {
            // A function reference is passed, so every startRecording call gets a new recorder
            // from the graph.
            initializer {
                TriageViewModel(
                    triage = graph.triageUseCase(),
                    syncCoordinator = graph.syncCoordinator(),
                    voiceNoteStore = graph.voiceNoteStore,
                    recorderProvider = graph::newVoiceNoteRecorder,
                )
            }
        }
    }
}
