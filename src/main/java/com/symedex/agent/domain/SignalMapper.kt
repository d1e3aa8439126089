package com.symedex.agent.domain

import com.symedex.agent.data.db.CallMarkEntity
import com.symedex.agent.data.db.TriageStatus
import com.symedex.agent.data.net.SignalUploadRequestDto
import java.time.Instant

/**
 * Maps a user triage decision on a [CallMarkEntity] into the server's expected
 * [SignalUploadRequestDto] payload, or `null` when the mark isn't eligible for upload.
 *
 * Eligibility: only marks triaged as [TriageStatus.OFFER] are forwarded. Marks with no
 * caller phone are dropped, as are marks with a missing or blank
 * [CallMarkEntity.topicLabel].
 *
 * The call time is emitted as an ISO-8601 instant in UTC.
 */
object SignalMapper {
    fun toSignalUpload(mark: CallMarkEntity): SignalUploadRequestDto? {
        if (mark.triageStatus != TriageStatus.OFFER) return null
        val callerPhone = mark.phone ?: return null
        // Whitespace-only labels count as missing, and the label is sent trimmed.
        val topic = mark.topicLabel?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Instant.toString gives a UTC ISO-8601 string, e.g. 0 becomes "1970-01-01T00:00:00Z".
        val at = Instant.ofEpochMilli(mark.callAtMillis).toString()
        // The caller phone is sent as stored, not normalized. The voice-note flag is sent as true
        // or null, never false.
        return SignalUploadRequestDto(
            callerPhone,
            at,
            topic,
            if (mark.hasVoiceNote) true else null,
        )
    }
}
