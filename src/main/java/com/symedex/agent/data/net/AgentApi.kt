/*
 * Retrofit endpoints for the agent: activation, task fetch, seed-event and signal posts, and a raw
 * audio PUT.
 */
package com.symedex.agent.data.net

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface AgentApi {
    @POST("api/auth/agent-activate")
    suspend fun activate(@Body body: AgentActivateRequestDto): AgentActivateResponseDto

    @GET("api/agent/tasks")
    suspend fun getTasks(): AgentTasksResponseDto

    @POST("api/agent/seed-events")
    suspend fun postSeedEvent(@Body body: SeedEventRequestDto): SeedEventResponseDto

    @POST("api/agent/signals")
    suspend fun postSignal(@Body body: SignalUploadRequestDto): SignalUploadResponseDto

    /**
     * The signed URL replaces the base URL, and the Response wrapper returns non-2xx statuses to
     * the caller instead of throwing.
     */
    @PUT
    suspend fun uploadVoiceNote(
        @Url signedUrl: String,
        @Body audio: RequestBody,
    ): Response<Unit>
}
