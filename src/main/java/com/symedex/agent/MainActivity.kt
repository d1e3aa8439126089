/*
 * On launch, requests background sync scheduling through SyncScheduler, then sets the Compose
 * content to AgentApp built from the AgentGraph for the application context.
 */
package com.symedex.agent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.symedex.agent.di.AgentGraph
import com.symedex.agent.sync.SyncScheduler
import com.symedex.agent.ui.AgentApp

/**
 * Launcher-экран: планирует фоновую синхронизацию и рендерит [AgentApp].
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate also runs when the activity is recreated, so this scheduling request repeats
        // each time.
        SyncScheduler.schedule(applicationContext)
        enableEdgeToEdge()
        setContent { AgentApp(AgentGraph.get(applicationContext)) }
    }
}
