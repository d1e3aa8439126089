/*
 * Response body carrying one required integer, openedEnrollments, read by
 * SeedEventResponseDtoJsonAdapter.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SeedEventResponseDto(
  public val openedEnrollments: Int,
)
