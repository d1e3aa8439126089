// The start: runs the app in its host, Robolectric, doing the device's part (the keystore
// stand-in, the startup provider that initializes WorkManager), launches MainActivity with the real
// AgentGraph and prints what the screen shows. With -Dinvite=CODE -DtrapPhone=+7XXXXXXXXXX it
// activates through the server at the manifest's base URL and prints the screen again.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.symedex.agent.stubs

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.symedex.agent.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        ActivityScenario.launch(MainActivity::class.java).use {
            printScreen()
            val invite = System.getProperty("invite") ?: return
            compose.onNode(hasText("Invite-код") and hasSetTextAction()).performTextInput(invite)
            compose.onNode(hasText("Номер ловушки", substring = true) and hasSetTextAction())
                .performTextInput(System.getProperty("trapPhone").orEmpty())
            compose.onNodeWithText("Активировать").performClick()
            compose.waitUntil(15_000) {
                compose.onAllNodes(hasText("Разбор") or hasText("Активация не удалась", substring = true))
                    .fetchSemanticsNodes().isNotEmpty()
            }
            printScreen()
        }
    }

    private fun printScreen() = println("=== Screen\n" + compose.onRoot().printToString(Int.MAX_VALUE))
}
