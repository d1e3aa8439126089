package com.symedex.agent.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.ui.activation.ActivationScreen
import com.symedex.agent.ui.activation.ActivationViewModel
import com.symedex.agent.ui.status.StatusScreen
import com.symedex.agent.ui.status.StatusViewModel
import com.symedex.agent.ui.triage.TriageScreen
import com.symedex.agent.ui.triage.TriageViewModel

/**
 * Root composable. Two-gate navigation (Material 3 [NavigationBar]):
 *
 *  1. If not activated → the Activation screen alone.
 *  2. Once activated → the activated shell: a [NavigationBar] switching between the Triage and
 *     Status destinations. Nothing here returns to the activation screen.
 *
 * The not-activated/activated split is a boolean flip once activation confirms; in-session
 * tab switching is `rememberSaveable` to survive recomposition.
 */
@Composable
fun AgentApp(graph: AgentGraph) {
    MaterialTheme {
        // Seeded from the persisted activation state, so a fresh launch of an already activated
        // agent goes straight to the activated shell.
        var activated by rememberSaveable {
            // Read only on first composition; after recreation the saved value is restored and
            // isActivated is not read again.
            mutableStateOf(graph.activationUseCase().isActivated)
        }
        // Activation is one-way: only onActivated writes this flag, and it only sets it to true.
        if (!activated) {
            val activationViewModel = viewModel<ActivationViewModel>(
                factory = ActivationViewModel.factory(graph),
            )
            Scaffold { padding ->
                ActivationScreen(
                    viewModel = activationViewModel,
                    onActivated = { activated = true },
                    modifier = Modifier.padding(padding),
                )
            }
        } else {
            ActivatedShell(graph)
        }
    }
}

/** The activated shell — its own composable so its view models are only built once activated. */
@Composable
private fun ActivatedShell(graph: AgentGraph) {
    // Starts on Triage; the saved tab survives configuration changes.
    var tab by rememberSaveable { mutableStateOf(Tab.TRIAGE) }
    // Both view models are requested before the tab switch, so each is kept by the owner's store
    // for the whole shell and keeps its state while its tab is hidden.
    val triageViewModel = viewModel<TriageViewModel>(factory = TriageViewModel.factory(graph))
    val statusViewModel = viewModel<StatusViewModel>(factory = StatusViewModel.factory(graph))
    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = tab == Tab.TRIAGE,
                    onClick = { tab = Tab.TRIAGE },
                    icon = { triageIcon() },
                    label = { triageLabel() },
                )
                NavigationBarItem(
                    selected = tab == Tab.STATUS,
                    onClick = { tab = Tab.STATUS },
                    icon = { statusIcon() },
                    label = { statusLabel() },
                )
            }
        },
    ) { padding ->
        when (tab) {
            // The scaffold padding keeps content clear of the bottom navigation bar.
            Tab.TRIAGE -> TriageScreen(viewModel = triageViewModel, modifier = Modifier.padding(padding))
            Tab.STATUS -> StatusScreen(viewModel = statusViewModel, modifier = Modifier.padding(padding))
        }
    }
}
