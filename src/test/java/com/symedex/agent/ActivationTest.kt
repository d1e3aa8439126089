/*
 * Tests activation through the UI and the view model against the mock server of AgentTestBase. The
 * cases are a successful activation, a trap phone rejected before the server followed by a server
 * refusal, a blank code, and a relaunch with a stored activation.
 */
package com.symedex.agent

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.symedex.agent.ui.activation.ActivationViewModel
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class ActivationTest : AgentTestBase() {

    /**
     * Fields are found by label text together with a set-text action, so plain texts with the same
     * words don't match. The trap field matches by substring because its label carries a format
     * hint.
     */
    private fun activate(code: String, trapPhone: String) {
        compose.onNode(hasText("Invite-код") and hasSetTextAction()).performTextInput(code)
        compose.onNode(hasText("Номер ловушки", substring = true) and hasSetTextAction()).performTextInput(trapPhone)
        compose.onNodeWithText("Активировать").performClick()
    }

    @Test
    fun activationStoresTheProfileAndOpensTheShell() {
        launch()
        // The spaced and dashed spelling must reach the server as +79161234567, as the request
        // body check below shows.
        activate("ABC123", "8 916 123-45-67")
        waitForText("Разбор входящих")
        // single() also asserts that exactly one activation request was made.
        assertEquals("""{"inviteCode":"ABC123","trapPhone":"+79161234567"}""", requestsTo("/api/auth/agent-activate").single().body.readUtf8())

        compose.onNodeWithText("Статус").performClick()
        waitForText("Номер ловушки: +79161234567")
        compose.onNodeWithText("ID агента: agent-7").assertExists()
    }

    @Test
    fun badTrapPhoneAndServerRefusalShowTheirMessages() {
        // The override is set before launch, so the first activation request gets a 403.
        answers["POST /api/auth/agent-activate"] = MockResponse().setResponseCode(403)
        launch()
        activate("ABC123", "12345")
        waitForText("Номер ловушки должен быть в формате +7XXXXXXXXXX")
        // Zero recorded requests shows that the malformed phone was refused before any network
        // call.
        assertEquals(0, requests.size)

        // Replacement is used instead of input, so "12345" doesn't stay in front of the new
        // digits.
        compose.onNode(hasText("Номер ловушки", substring = true) and hasSetTextAction()).performTextReplacement("9161234567")
        compose.onNodeWithText("Активировать").performClick()
        waitForText("Активация не удалась: HTTP 403", substring = true)
        compose.onNodeWithText("Разбор входящих").assertDoesNotExist()
    }

    @Test
    fun blankInviteCodeIsRefusedBeforeTheServer() {
        // The view model is built directly over the graph's use case, with no screen involved.
        val viewModel = ActivationViewModel(graph().activationUseCase())
        viewModel.onInviteCodeChange("   ")
        viewModel.onTrapPhoneChange("+79161234567")
        viewModel.submit()
        // submit finishes asynchronously, so the test waits for the error to appear.
        compose.waitUntil(5_000) { viewModel.state.value.error != null }
        assertEquals("Введите invite-код", viewModel.state.value.error)
        assertEquals(0, requests.size)
    }

    @Test
    fun relaunchOfAnActivatedAgentOpensTheShell() {
        // A stored token and profile make launch skip the activation screen.
        storeActivation()
        launch()
        waitForText("Разбор входящих")
        compose.onNodeWithText("Активировать").assertDoesNotExist()
    }
}
