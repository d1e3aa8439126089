package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

/**
 * An offer signal. hasVoiceNote is true or absent; its default keeps the committed adapter's
 * constructor for a missing key.
 */
@JsonClass(generateAdapter = true)
data class SignalUploadRequestDto(
    val callerPhone: String,
    val callAt: String,
    val agentTopicLabel: String,
    val hasVoiceNote: Boolean? = null,
)
