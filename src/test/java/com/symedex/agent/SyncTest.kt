/*
 * Runs sync end to end through the graph's coordinator against the fake call log, contacts and
 * mock server. The cases are triage marks for new unknown calls, seed events resent after a
 * failure, skipping without a token, and retrying a failed voice-note upload.
 */
package com.symedex.agent

import com.symedex.agent.data.db.TriageStatus
import com.symedex.agent.data.net.EncryptedAuthTokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncTest : AgentTestBase() {

    /**
     * sync suspends, so it runs under runBlocking on the shared graph.
     */
    private fun sync() = runBlocking { graph().syncCoordinator().sync() }

    private fun marks() = runBlocking { graph().triageUseCase().reviewItems() }

    @Test
    fun unknownCallsAfterTheCheckpointBecomePendingMarks() {
        storeActivation()
        // The checkpoint is empty here, so the first sync sees this unknown call and makes one
        // mark.
        addCall(1, "+79035550101", 1_000)
        assertEquals(1, sync().newTriageMarks)

        contacts += "+79035550303"
        addCall(2, "+7 903 555-03-03", 2_000)
        addCall(3, "+79990001122", 3_000)
        addCall(4, "89035550404", 4_000)
        addCall(5, "+79035550505", 5_000, type = android.provider.CallLog.Calls.OUTGOING_TYPE)
        // Call 1 stays behind the checkpoint; 2 is a contact, 3 a seed number, 5 outgoing.
        assertEquals(1, sync().newTriageMarks)
        // Both marks come back with call 4 first, and the 8-prefixed number is stored as
        // +79035550404.
        assertEquals(listOf(4L to "+79035550404", 1L to "+79035550101"), marks().map { it.callLogId to it.phone })
        assertTrue(marks().all { it.triageStatus == TriageStatus.PENDING })
        // A third sync finds no calls after the checkpoint, so it makes no new marks.
        assertEquals(0, sync().newTriageMarks)
    }

    @Test
    fun seedCallBecomesASeedEventSentAgainAfterAFailure() {
        storeActivation()
        // This number is a spelling of the default task's seed phone, so the call counts as a seed
        // call.
        addCall(1, "+7 999 000 11 22", 1_700_000_000_000)
        answers["POST /api/agent/seed-events"] = MockResponse().setResponseCode(500)
        // The 500 makes sync throw, and runCatching swallows it. The checkpoint is left where it
        // was, so the call is read again.
        runCatching { sync() }
        answers["POST /api/agent/seed-events"] = json("""{"openedEnrollments":1}""")

        // The retry sends the same call again, which gives two identical seed-event requests in
        // total.
        assertEquals(1, sync().seedEventsSent)
        val events = requestsTo("/api/agent/seed-events").map { it.body.readUtf8() }
        assertEquals(List(2) { """{"seedFromPhone":"8 (999) 000-11-22","callAt":"2023-11-14T22:13:20Z"}""" }, events)
        // A seed call produces no triage mark.
        assertEquals(emptyList<Any>(), marks())
        assertEquals(0, sync().seedEventsSent)
    }

    @Test
    fun withoutATokenNothingIsReadOrSent() {
        addCall(1, "+79035550101", 1_000)
        // A blank token counts as missing, just like no token.
        EncryptedAuthTokenStore(context).saveToken(" ")
        assertTrue(sync().skippedNoAuth)
        // Not even the tasks request is made.
        assertEquals(emptyList<Any>(), requests)
        assertEquals(emptyList<Any>(), marks())
    }

    @Test
    fun failedNoteUploadLeavesTheOfferUnsyncedForAFreshUrl() {
        storeActivation()
        addCall(1, "+79035550101", 1_000)
        sync()
        // The note file sits where VoiceNoteStore places call 1's recording.
        val note = graph().voiceNoteStore.fileFor(1).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        runBlocking { graph().triageUseCase().markOffer(1, " кухни ", hasVoiceNote = true) }
        // A 403 on the PUT makes the upload fail, so the mark stays unsynced.
        answers["PUT /upload/s1?sig=x"] = MockResponse().setResponseCode(403)

        val failed = sync()
        assertTrue(failed.shouldRetry)
        assertEquals(false, marks().single().synced)
        // The note file is kept after the failed upload.
        assertTrue(note.exists())

        answers["PUT /upload/s1?sig=x"] = MockResponse()
        assertEquals(false, sync().shouldRetry)
        // The signal is posted twice, and the second post brings a fresh upload URL.
        assertEquals(2, requestsTo("/api/agent/signals").size)
        assertEquals(true, marks().single().synced)
        // After a successful upload the note file no longer exists.
        assertEquals(false, note.exists())
    }
}
