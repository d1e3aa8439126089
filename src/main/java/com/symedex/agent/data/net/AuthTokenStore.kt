package com.symedex.agent.data.net

/** Stores the agent JWT. */
interface AuthTokenStore {
    /**
     * Null when no token is saved; AuthInterceptor then sends requests without Authorization.
     */
    fun getToken(): String?
    fun saveToken(token: String)
    fun clear()
}
