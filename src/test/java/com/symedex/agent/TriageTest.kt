package com.symedex.agent

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.symedex.agent.audio.VoiceNoteRecorder
import com.symedex.agent.ui.triage.TriageViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class TriageTest : AgentTestBase() {

    @Before
    fun activated() = storeActivation()

    private fun refresh() = compose.onNodeWithText("Обновить").performClick()

    private fun offer(topic: String) {
        compose.onNode(hasText("Тема") and hasSetTextAction()).performTextInput(topic)
        compose.onNodeWithText("Предложение").performClick()
    }

    @Test
    fun refreshListsUnknownCallsNewestFirstAndNotAnOfferRemovesOne() {
        addCall(1, "+79035550101", 1_700_000_000_000)
        addCall(2, "+79035550202", 1_700_000_600_000)
        launch()
        refresh()
        waitForText("Обновлено: новых звонков 2, отправлено сигналов 0")

        compose.onAllNodesWithText("Не предложение")[0].performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("+79035550202")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("+79035550101").assertExists()
    }

    @Test
    fun offerWithATopicWaitsThenTheSyncSendsIt() {
        addCall(1, "+79035550101", 1_700_000_000_000)
        launch()
        refresh()
        waitForText("+79035550101")
        offer("кухни")
        waitForText("Статус: ожидает отправки")
        assertEquals(0, requestsTo("/api/agent/signals").size)

        refresh()
        waitForText("Статус: отправлено на сервер")
        assertEquals(
            """{"callerPhone":"+79035550101","callAt":"2023-11-14T22:13:20Z","agentTopicLabel":"кухни"}""",
            requestsTo("/api/agent/signals").single().body.readUtf8(),
        )
    }

    @Test
    fun recordedVoiceNoteGoesWithItsOfferToTheSignedUrl() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        addCall(1, "+79035550101", 1_700_000_000_000)
        launch()
        refresh()
        waitForText("+79035550101")
        compose.onNodeWithText("Записать").performClick()
        waitForText("Остановить запись")
        // The microphone: ShadowMediaRecorder writes nothing to the output file.
        val note = File(context.filesDir, "voice_notes/voice_1.m4a")
        val audio = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)
        note.writeBytes(audio)
        compose.onNodeWithText("Остановить запись").performClick()
        offer("недвижимость")
        waitForText("Голосовая заметка приложена", substring = true)

        refresh()
        waitForText("Статус: отправлено на сервер")
        assertEquals(true, requestsTo("/api/agent/signals").single().body.readUtf8().contains(""""hasVoiceNote":true"""))
        assertArrayEquals(audio, requestsTo("/upload/s1?sig=x").single().body.readByteArray())
        assertFalse(note.exists())
    }

    @Test
    fun recordingAnotherCallStopsTheRecordingInProgress() {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val made = mutableListOf<VoiceNoteRecorder>()
        val viewModel = TriageViewModel(graph().triageUseCase(), graph().syncCoordinator(), graph().voiceNoteStore) {
            graph().newVoiceNoteRecorder().also { made += it }
        }
        viewModel.startRecording(1)
        viewModel.startRecording(2)
        assertFalse(made[0].isRecording)
        assertEquals(2L, viewModel.state.value.recordingCallLogId)
    }

    @Test
    fun statusTabShowsTheTrapPhoneAsksForPermissionsAndSyncs() {
        val scenario = launch()
        compose.onNodeWithText("Статус").performClick()
        waitForText("Номер ловушки: +79161234567")

        compose.onNodeWithText("Выдать разрешения").performClick()
        scenario.onActivity {
            assertArrayEquals(
                arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE),
                shadowOf(it).lastRequestedPermission.requestedPermissions,
            )
        }

        compose.onNodeWithText("Синхронизировать сейчас").performClick()
        waitForText("Готово: сигналов отправлено 0, seed-событий 0")
    }
}
