/*
 * Adds 'Bearer <token>' to each request, reading AuthTokenStore per call so a saved or cleared
 * token applies at once.
 */
package com.symedex.agent.data.net

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenStore: AuthTokenStore,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenStore.getToken()
        // A null or blank token sends the request without the header.
        val request = if (token.isNullOrBlank()) {
            chain.request()
        } else {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        }
        return chain.proceed(request)
    }
}
