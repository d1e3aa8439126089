/*
 * JSON body of AgentApi.activate, holding the invite code and trap phone.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgentActivateRequestDto(
    val inviteCode: String,
    val trapPhone: String,
)
