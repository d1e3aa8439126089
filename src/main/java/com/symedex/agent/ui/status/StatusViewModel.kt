/*
 * Fills the state once from the activation use case's bound trap phone and agent id. It lets the
 * screen start a sync by hand and turns the report into one status line. The syncing flag blocks
 * overlapping runs, and it is cleared after success or a caught exception.
 */
package com.symedex.agent.ui.status

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.domain.ActivationUseCase
import com.symedex.agent.sync.SyncCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel экрана статуса. Показывает привязанную ловушку и позволяет вручную запустить
 * синхронизацию, выводя её итог.
 *
 * Исключения из [SyncCoordinator.sync] ловятся явно, чтобы [UiState.syncing] гарантированно
 * сбросился, а не завис «загрузка» навсегда.
 */
class StatusViewModel(
    private val activation: ActivationUseCase,
    private val syncCoordinator: SyncCoordinator,
) : ViewModel() {

    data class UiState(
        val trapPhone: String? = null,
        val agentId: String? = null,
        val syncing: Boolean = false,
        /** Короткий русский итог последнего ручного запуска; null — ещё не запускали или запуск идёт. */
        val lastSyncMessage: String? = null,
    )

    /**
     * These values are read only when the ViewModel is built, so a later activation does not
     * change them in this instance.
     */
    private val _state = MutableStateFlow(
        UiState(trapPhone = activation.boundTrapPhone(), agentId = activation.agentId()),
    )
    val state: StateFlow<UiState> = _state.asStateFlow()

    fun runSyncNow() {
        /**
         * Ignores the call while a run is still marked as in progress.
         */
        if (_state.value.syncing) return
        viewModelScope.launch {
            // The message is set to null for the run, matching the rule that null means a run is
            // in progress.
            _state.update { it.copy(syncing = true, lastSyncMessage = null) }
            val message = try {
                val report = syncCoordinator.sync()
                // Order matters: a report with both skippedNoAuth and shouldRetry set shows the
                // authorization message.
                when {
                    report.skippedNoAuth -> "Нет авторизации — активируйте приложение"
                    report.shouldRetry -> "Не удалось завершить, повторим в фоне"
                    else -> "Готово: сигналов отправлено ${report.signalsUploaded}, seed-событий ${report.seedEventsSent}"
                }
            } catch (e: Exception) {
                "Ошибка: ${e.message ?: "нет сети"}"
            }
            // Runs after both the try and the catch branch, so syncing is reset after success or a
            // caught exception.
            _state.update { it.copy(syncing = false, lastSyncMessage = message) }
        }
    }

    companion object {
        /**
         * Builds the ViewModel with the activation use case and the sync coordinator from
         * AgentGraph.
         */
        fun factory(graph: AgentGraph): ViewModelProvider.Factory = viewModelFactory {
            initializer { StatusViewModel(graph.activationUseCase(), graph.syncCoordinator()) }
        }
    }
}
