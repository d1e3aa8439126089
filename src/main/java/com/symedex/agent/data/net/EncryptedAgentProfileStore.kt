/*
 * Keeps the trap phone and agent id in an EncryptedSharedPreferences file, with keys encrypted by
 * AES256-SIV and values by AES256-GCM under a master key held in the Android Keystore.
 */
package com.symedex.agent.data.net

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedAgentProfileStore(context: Context) : AgentProfileStore {
    /**
     * Created in the constructor, so building the store does disk and keystore work and can throw
     * if either fails; applicationContext keeps no Activity alive.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context.applicationContext,
        FILE_NAME,
        MasterKey.Builder(context.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override fun getTrapPhone(): String? = prefs.getString(KEY_TRAP_PHONE, null)

    override fun saveTrapPhone(phone: String) {
        // apply updates memory at once and writes to disk later, so a get right after already sees
        // the new value.
        prefs.edit().putString(KEY_TRAP_PHONE, phone).apply()
    }

    override fun getAgentId(): String? = prefs.getString(KEY_AGENT_ID, null)

    override fun saveAgentId(agentId: String) {
        prefs.edit().putString(KEY_AGENT_ID, agentId).apply()
    }

    override fun clear() {
        // Removes both keys in one edit and leaves any other entries in the file.
        prefs.edit().remove(KEY_TRAP_PHONE).remove(KEY_AGENT_ID).apply()
    }

    private companion object {
        /**
         * Differs from the token store's file, so clearing one never touches the other.
         */
        const val FILE_NAME = "honeypot-agent-profile"
        const val KEY_TRAP_PHONE = "trap_phone"
        const val KEY_AGENT_ID = "agent_id"
    }
}
