package com.symedex.agent.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-call triage decision and metadata. One row per call, keyed by `callLogId`.
 */
@Entity(tableName = "call_marks")
public data class CallMarkEntity(
    @PrimaryKey val callLogId: Long,
    val phone: String?,
    val callAtMillis: Long,
    val triageStatus: TriageStatus = TriageStatus.PENDING,
    val topicLabel: String? = null,
    val hasVoiceNote: Boolean = false,
    val synced: Boolean = false,
)
