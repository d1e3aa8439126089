/*
 * JSON body for AgentApi.postSeedEvent: the seed phone and the call time as a string.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeedEventRequestDto(
    val seedFromPhone: String,
    val callAt: String,
)
