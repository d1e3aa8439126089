/*
 * One task from api/agent/tasks: an enrollment id and seed phone.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AgentTaskDto(
    val enrollmentId: String,
    val seedFromPhone: String,
)
