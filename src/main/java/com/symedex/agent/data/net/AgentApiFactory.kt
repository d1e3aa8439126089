/*
 * Builds the AgentApi from a Moshi converter and an OkHttp client whose AuthInterceptor adds the
 * bearer token to each call, with optional header logging.
 */
package com.symedex.agent.data.net

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object AgentApiFactory {
    fun create(
        baseUrl: String,
        tokenStore: AuthTokenStore,
        enableLogging: Boolean = false,
    ): AgentApi {
        // Takes a committed generated adapter where one exists, reflection for the other DTOs.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // AuthInterceptor is added first, so the logger added after it sees the Authorization
        // header already set.
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStore))
            .apply {
                if (enableLogging) {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.HEADERS
                        // Logs headers only, never bodies, and masks the token in the logged
                        // Authorization line.
                        redactHeader("Authorization")
                    })
                }
            }
            .build()

        // Retrofit rejects a baseUrl with a path that does not end in '/', which the relative api/
        // paths need to resolve under it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(AgentApi::class.java)
    }
}
