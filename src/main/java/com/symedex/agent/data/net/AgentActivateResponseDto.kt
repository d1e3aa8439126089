/*
 * JSON reply from AgentApi.activate with the agent id and device token.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgentActivateResponseDto(
    val agentId: String,
    val deviceToken: String,
)
