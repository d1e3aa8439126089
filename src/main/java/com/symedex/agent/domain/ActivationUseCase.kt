package com.symedex.agent.domain

import com.symedex.agent.data.PhoneNumberNormalizer
import com.symedex.agent.data.net.AgentActivateRequestDto
import com.symedex.agent.data.net.AgentApi
import com.symedex.agent.data.net.AgentProfileStore
import com.symedex.agent.data.net.AuthTokenStore
import kotlin.coroutines.cancellation.CancellationException

/**
 * Activates an agent-kit device against the server and persists what it issues.
 *
 * The user supplies the one-time invite code and this device's trap number. The
 * invite code is exchanged for a device token and the agentId; the token goes to
 * [AuthTokenStore], while the normalized trap phone and the agentId go to
 * [AgentProfileStore].
 */
class ActivationUseCase(
    private val api: AgentApi,
    private val tokenStore: AuthTokenStore,
    private val profileStore: AgentProfileStore,
) {
    /** True when a non-blank device token is already stored. */
    val isActivated: Boolean
        get() = !tokenStore.getToken().isNullOrBlank()

    fun boundTrapPhone(): String? = profileStore.getTrapPhone()

    fun agentId(): String? = profileStore.getAgentId()

    /**
     * Only Success carries data from the server; the two validation outcomes come from local
     * checks.
     */
    sealed interface Result {
        data class Success(val agentId: String, val trapPhone: String) : Result
        data object InvalidTrapPhone : Result
        data object BlankInviteCode : Result
        data class Failed(val message: String) : Result
    }

    /**
     * Blank invite code is checked before the trap number, and neither failure reaches the server.
     * The trap number is sent and stored only in normalized form.
     */
    suspend fun activate(inviteCode: String, rawTrapPhone: String): Result {
        val code = inviteCode.trim()
        if (code.isEmpty()) return Result.BlankInviteCode
        val trap = PhoneNumberNormalizer.normalize(rawTrapPhone) ?: return Result.InvalidTrapPhone
        return try {
            val response = api.activate(AgentActivateRequestDto(code, trap))
            // isActivated reads only the token, so it reports true as soon as this save completes,
            // before the profile writes below run.
            tokenStore.saveToken(response.deviceToken)
            profileStore.saveTrapPhone(trap)
            profileStore.saveAgentId(response.agentId)
            Result.Success(agentId = response.agentId, trapPhone = trap)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure of the request or of persisting its result is reported with its message.
            Result.Failed(e.message ?: "activation failed")
        }
    }
}
