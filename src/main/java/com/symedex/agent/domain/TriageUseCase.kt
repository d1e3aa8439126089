package com.symedex.agent.domain

import com.symedex.agent.data.db.CallMarkDao
import com.symedex.agent.data.db.CallMarkEntity
import com.symedex.agent.data.db.TriageStatus

/**
 * Lets the Recipient classify calls from the app UI. All state transitions go
 * through here so the "offer requires a non-empty label" guard is enforced in
 * one place.
 */
class TriageUseCase(private val callMarkDao: CallMarkDao) {

    /** Calls still pending triage. */
    suspend fun pendingItems(): List<CallMarkEntity> =
        callMarkDao.getByStatus(TriageStatus.PENDING)

    /**
     * Items still open for Review: every row except those marked
     * [TriageStatus.NOT_OFFER].
     */
    suspend fun reviewItems(): List<CallMarkEntity> =
        callMarkDao.getAll().filter { it.triageStatus != TriageStatus.NOT_OFFER }

    /** Mark a call as "not an offer" — clears any topic and voice note. */
    suspend fun markNotOffer(callLogId: Long): Boolean {
        // A missing row is reported as false; no row is ever created here.
        val current = callMarkDao.getById(callLogId) ?: return false
        callMarkDao.update(
            current.copy(
                triageStatus = TriageStatus.NOT_OFFER,
                topicLabel = null,
                hasVoiceNote = false,
            )
        )
        return true
    }

    /**
     * Mark a call as an offer. [topicLabel] is free text from the Recipient —
     * required and must be non-blank; it is stored trimmed.
     *
     * @param hasVoiceNote whether a voice note belongs to this offer.
     * @return true if the row was found and updated, false if [callLogId] no longer exists.
     * @throws IllegalArgumentException if [topicLabel] is blank.
     */
    suspend fun markOffer(callLogId: Long, topicLabel: String, hasVoiceNote: Boolean = false): Boolean {
        // Trimming before the check makes a whitespace-only label fail, and the stored topic
        // carries no surrounding spaces.
        val label = topicLabel.trim()
        require(label.isNotEmpty()) { "an offer requires a non-empty topic label" }
        // Validation runs first, so a blank label throws even when the row is missing.
        val current = callMarkDao.getById(callLogId) ?: return false
        callMarkDao.update(
            current.copy(
                triageStatus = TriageStatus.OFFER,
                topicLabel = label,
                hasVoiceNote = hasVoiceNote,
                synced = false,
            )
        )
        return true
    }
}
