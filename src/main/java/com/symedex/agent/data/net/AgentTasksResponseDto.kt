/*
 * JSON reply of AgentApi.getTasks, wrapping the list of AgentTaskDto.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgentTasksResponseDto(
    val tasks: List<AgentTaskDto>,
)
