/*
 * Plain JVM tests of three rules without Android: how phone spellings normalize, which triage
 * marks become signal uploads, and how CallLogReader filters, orders and advances past source
 * rows.
 */
package com.symedex.agent

import com.symedex.agent.data.PhoneNumberNormalizer
import com.symedex.agent.data.calllog.CallLogCursor
import com.symedex.agent.data.calllog.CallLogCursorSource
import com.symedex.agent.data.calllog.CallLogReader
import com.symedex.agent.data.db.CallMarkEntity
import com.symedex.agent.data.db.TriageStatus
import com.symedex.agent.data.net.SignalUploadRequestDto
import com.symedex.agent.domain.SignalMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {

    @Test
    fun phoneSpellingsNormalizeToOneE164FormOrNull() {
        listOf("8 (912) 345-67-89", "+7 912 345 67 89", "79123456789", "9123456789").forEach {
            // The input spelling is the assertion message, so a failure names which spelling
            // broke.
            assertEquals(it, "+79123456789", PhoneNumberNormalizer.normalize(it))
        }
        assertEquals("+380441234567", PhoneNumberNormalizer.normalize("+38 044 123 45 67"))
        // Null, blank, a short code, letters and a number starting "+0" must all give null.
        listOf(null, " ", "900", "MEGAFON", "+0123456789").forEach { assertNull(it, PhoneNumberNormalizer.normalize(it)) }
    }

    @Test
    fun onlyOffersWithAPhoneAndATopicBecomeSignals() {
        // The topic is padded with spaces to check trimming. A date of 0 ms must map to the epoch
        // timestamp.
        val offer = CallMarkEntity(1, "+79123456789", 0, TriageStatus.OFFER, "  кухни ", hasVoiceNote = false)
        // A false hasVoiceNote is sent as null, not false.
        assertEquals(SignalUploadRequestDto("+79123456789", "1970-01-01T00:00:00Z", "кухни", null), SignalMapper.toSignalUpload(offer))
        assertEquals(true, SignalMapper.toSignalUpload(offer.copy(hasVoiceNote = true))?.hasVoiceNote)
        assertNull(SignalMapper.toSignalUpload(offer.copy(triageStatus = TriageStatus.PENDING)))
        assertNull(SignalMapper.toSignalUpload(offer.copy(phone = null)))
        assertNull(SignalMapper.toSignalUpload(offer.copy(topicLabel = " ")))
    }

    @Test
    fun readerReturnsOnlyCallsAfterTheCursorOldestFirstAndAdvancesIt() {
        // The rows are out of order and include id 10, which equals the cursor. Since the fake
        // ignores lastId, the reader itself must drop ids at or below the cursor and sort the
        // rest.
        val rows = listOf(CallLogCursorSource.Row(12, null, 1_200), CallLogCursorSource.Row(10, "x", 1_000), CallLogCursorSource.Row(11, "89123456789", 1_100))
        val reader = CallLogReader(object : CallLogCursorSource {
            override fun queryIncomingAfter(lastId: Long) = rows
        })
        val result = reader.reconcile(CallLogCursor(10, 1_000))
        // Row 10 ("x") is dropped. Row 12, with a hidden number, keeps a null normalized phone.
        assertEquals(listOf(11L to "+79123456789", 12L to null), result.calls.map { it.callLogId to it.normalizedPhone })
        // The cursor takes the id and date of the last kept row.
        assertEquals(CallLogCursor(12, 1_200), result.cursor)
        // The same rows come back on the second pass. Every id is now at or below 12, so nothing
        // is returned and the cursor stays put instead of resetting.
        val again = reader.reconcile(result.cursor)
        assertEquals(0, again.calls.size)
        assertEquals(CallLogCursor(12, 1_200), again.cursor)
    }
}
