package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

/**
 * voiceNoteUploadUrl comes only when the signal announced a voice note.
 */
@JsonClass(generateAdapter = true)
data class SignalUploadResponseDto(
    val signalId: String,
    val voiceNoteUploadUrl: String? = null,
)
