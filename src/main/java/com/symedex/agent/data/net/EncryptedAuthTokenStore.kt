/*
 * Same encrypted-preferences scheme as EncryptedAgentProfileStore, holding only the token that
 * AuthInterceptor reads on every request.
 */
package com.symedex.agent.data.net

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedAuthTokenStore(context: Context) : AuthTokenStore {
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context.applicationContext,
        FILE_NAME,
        MasterKey.Builder(context.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    /**
     * Returns null when no token is saved, which makes AuthInterceptor send requests without the
     * header.
     */
    override fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    override fun saveToken(token: String) {
        // apply commits in memory at once and to disk later, so the next request already carries
        // the new token.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    override fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        const val FILE_NAME = "honeypot-agent-auth"
        const val KEY_TOKEN = "agent_jwt"
    }
}
