/*
 * Keeps the trap phone and agent id; getters return null when unset.
 */
package com.symedex.agent.data.net

/** Stores activated agent identity. */
interface AgentProfileStore {
    fun getTrapPhone(): String?
    fun saveTrapPhone(phone: String)
    fun getAgentId(): String?
    fun saveAgentId(agentId: String)
    fun clear()
}
