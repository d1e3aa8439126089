/*
 * Compose screen that draws the activation form from ActivationViewModel's state flow: two fields,
 * a submit button with a progress spinner, and an optional error line. Each edit and the click go
 * straight to the view model. When the state reports activation, it calls onActivated and leaves
 * navigation to the caller.
 */
package com.symedex.agent.ui.activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Экран активации: invite-код и номер ловушки; [onActivated] — когда сервер принял код. */
@Composable
fun ActivationScreen(
    viewModel: ActivationViewModel,
    onActivated: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection is tied to the lifecycle, and each new state recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The effect is keyed on activated, so it reruns only when that flag changes. The check inside
    // skips the false case.
    LaunchedEffect(state.activated) {
        if (state.activated) onActivated()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Активация", style = MaterialTheme.typography.headlineSmall)
        // The field shows state.inviteCode, so typed text appears only after the view model puts
        // it back into state.
        OutlinedTextField(
            value = state.inviteCode,
            onValueChange = viewModel::onInviteCodeChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Invite-код") },
            singleLine = true,
        )
        OutlinedTextField(
            value = state.trapPhone,
            onValueChange = viewModel::onTrapPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Номер ловушки (+7XXXXXXXXXX)") },
            singleLine = true,
        )
        // The view model's canSubmit decides whether the button is enabled. While submitting, a
        // small spinner sits before the label.
        Button(onClick = viewModel::submit, enabled = state.canSubmit) {
            if (state.submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp).padding(end = 4.dp),
                    strokeWidth = 2.dp,
                )
            }
            Text("Активировать")
        }
        // The error line is composed only when state.error is non-null.
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
