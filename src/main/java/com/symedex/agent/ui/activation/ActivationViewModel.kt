/*
 * Holds the activation form in one StateFlow. Editing a field updates it and clears any error.
 * submit sets a submitting flag, runs the activation use case in viewModelScope with the values
 * read at that moment, and maps each result onto the state. activated = true is how the observer
 * learns that activation succeeded.
 */
package com.symedex.agent.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.domain.ActivationUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** ViewModel экрана активации. */
class ActivationViewModel(private val activation: ActivationUseCase) : ViewModel() {

    /**
     * Immutable form state; every change is made through copy inside update, so observers always
     * see a whole consistent value.
     */
    data class UiState(
        val inviteCode: String = "",
        val trapPhone: String = "",
        val submitting: Boolean = false,
        val error: String? = null,
        val activated: Boolean = false,
    ) {
        /** Кнопка активна только при заполненных полях и пока нет запроса в полёте. */
        val canSubmit: Boolean get() = !submitting && inviteCode.isNotBlank() && trapPhone.isNotBlank()
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Clearing the error on every edit keeps an old message from outliving the input that caused
     * it.
     */
    fun onInviteCodeChange(value: String) =
        _state.update { it.copy(inviteCode = value, error = null) }

    fun onTrapPhoneChange(value: String) =
        _state.update { it.copy(trapPhone = value, error = null) }

    fun submit() {
        // The fields are read once here, so edits made while the request runs are not sent.
        val snapshot = _state.value
        if (snapshot.submitting) return // повторный запуск, пока идёт запрос, игнорируется
        // The flag is set before launch, so an immediate second call sees it and returns at the
        // check above.
        _state.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            val result = activation.activate(snapshot.inviteCode, snapshot.trapPhone)
            _state.update {
                // As an expression this when must cover every Result case; each branch clears
                // submitting so canSubmit can become true again.
                when (result) {
                    is ActivationUseCase.Result.Success ->
                        it.copy(submitting = false, activated = true)
                    ActivationUseCase.Result.BlankInviteCode ->
                        it.copy(submitting = false, error = "Введите invite-код")
                    ActivationUseCase.Result.InvalidTrapPhone ->
                        it.copy(submitting = false, error = "Номер ловушки должен быть в формате +7XXXXXXXXXX")
                    is ActivationUseCase.Result.Failed ->
                        it.copy(submitting = false, error = "Активация не удалась: ${result.message}")
                }
            }
        }
    }

    companion object {
        /**
         * Builds the ViewModel with the activation use case from AgentGraph.
         */
        fun factory(graph: AgentGraph): ViewModelProvider.Factory = viewModelFactory {
            initializer { ActivationViewModel(graph.activationUseCase()) }
        }
    }
}
