/*
 * Shows the bound trap number and agent id from StatusViewModel's state, whether the core
 * monitoring permissions are granted, and a button that starts a sync now. The permission flag is
 * local to the screen. It is read from AgentPermissions when first composed and read again after
 * the system permission dialog returns, not taken from the view model.
 */
package com.symedex.agent.ui.status

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.symedex.agent.ui.AgentPermissions

/** Экран статуса: привязанная ловушка, разрешения мониторинга и ручной запуск синхронизации. */
@Composable
fun StatusScreen(
    viewModel: StatusViewModel,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // remember keeps this first check across recompositions. A grant made elsewhere shows only
    // after the flag is read again.
    var coreGranted by remember { mutableStateOf(AgentPermissions.coreGranted(context)) }
    // The callback ignores the result map and asks AgentPermissions again, so a partial grant is
    // judged by the same rule as the first check.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { coreGranted = AgentPermissions.coreGranted(context) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Статус", style = MaterialTheme.typography.headlineSmall)
        // A null trap phone or agent id shows as a dash.
        Text("Номер ловушки: ${state.trapPhone ?: "—"}", style = MaterialTheme.typography.bodyMedium)
        Text("ID агента: ${state.agentId ?: "—"}", style = MaterialTheme.typography.bodyMedium)

        if (coreGranted) {
            Text("Разрешения мониторинга выданы", style = MaterialTheme.typography.bodyMedium)
        } else {
            Text(
                "Без доступа к журналу звонков, контактам и телефону мониторинг не работает",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Only the permissions that AgentPermissions reports as missing are requested.
            OutlinedButton(onClick = { permissionsLauncher.launch(AgentPermissions.missingCore(context)) }) {
                Text("Выдать разрешения")
            }
        }

        // The button is disabled while state.syncing is set, so this button can't start a second
        // sync during one in progress.
        Button(onClick = viewModel::runSyncNow, enabled = !state.syncing) {
            if (state.syncing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp).padding(end = 4.dp),
                    strokeWidth = 2.dp,
                )
            }
            Text("Синхронизировать сейчас")
        }
        // The last sync message appears only after the view model has set one.
        state.lastSyncMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
