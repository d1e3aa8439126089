/*
 * Builds the app's objects once per application context: the Room database, the encrypted token
 * and profile stores, the HTTP API, the call-log reader, the voice-note store, and one
 * SyncCoordinator wired from them. get caches the graph. Use cases and voice-note recorders are
 * created fresh on each call over the shared stores, while the coordinator is shared.
 */
package com.symedex.agent.di

import android.content.Context
import android.content.pm.PackageManager
import com.symedex.agent.audio.SignedUrlVoiceNoteUploader
import com.symedex.agent.audio.VoiceNoteRecorder
import com.symedex.agent.audio.VoiceNoteStore
import com.symedex.agent.data.CallLogRepository
import com.symedex.agent.data.calllog.CallLogProviderSource
import com.symedex.agent.data.calllog.CallLogReader
import com.symedex.agent.data.contacts.ContactsChecker
import com.symedex.agent.data.contacts.PhoneLookupContactsSource
import com.symedex.agent.data.db.AgentDatabase
import com.symedex.agent.data.net.AgentApiFactory
import com.symedex.agent.data.net.EncryptedAgentProfileStore
import com.symedex.agent.data.net.EncryptedAuthTokenStore
import com.symedex.agent.domain.ActivationUseCase
import com.symedex.agent.domain.TriageUseCase
import com.symedex.agent.sync.SyncCoordinator
import java.io.File

/**
 * The app's wiring: one graph per application, built once from the application context.
 * The server's base URL is the manifest's meta-data [API_BASE_URL].
 */
class AgentGraph private constructor(private val context: Context) {
    private val database = AgentDatabase.build(context)
    private val tokenStore = EncryptedAuthTokenStore(context)
    private val profileStore = EncryptedAgentProfileStore(context)
    /**
     * baseUrl runs during construction. If the manifest meta-data lacks the key, !! throws and no
     * graph is built.
     */
    private val api = AgentApiFactory.create(baseUrl(context), tokenStore)
    /**
     * This one reader instance goes both to the coordinator and to the repository inside it.
     */
    private val callLogReader = CallLogReader(CallLogProviderSource(context.contentResolver))

    val voiceNoteStore = VoiceNoteStore(File(context.filesDir, "voice_notes"))

    /**
     * The coordinator and its repository share the token store, the API, the reader and DAOs from
     * the same database. The uploader reads notes from the same voiceNoteStore that recorders
     * write to.
     */
    private val syncCoordinator = SyncCoordinator(
        tokenStore = tokenStore,
        api = api,
        reader = callLogReader,
        cursorDao = database.cursorDao(),
        repository = CallLogRepository(
            callLogReader,
            ContactsChecker(PhoneLookupContactsSource(context.contentResolver)),
            database.cursorDao(),
            database.callMarkDao(),
        ),
        callMarkDao = database.callMarkDao(),
        uploader = SignedUrlVoiceNoteUploader(api, voiceNoteStore),
    )

    /**
     * A new use case is built on each call, but it works over the graph's shared API and stores.
     */
    fun activationUseCase() = ActivationUseCase(api, tokenStore, profileStore)

    fun triageUseCase() = TriageUseCase(database.callMarkDao())

    /**
     * This returns the single coordinator built with the graph, so every caller syncs through the
     * same object.
     */
    fun syncCoordinator() = syncCoordinator

    /** A new recorder each call. */
    fun newVoiceNoteRecorder() = VoiceNoteRecorder(context, voiceNoteStore)

    companion object {
        private const val API_BASE_URL = "com.symedex.agent.API_BASE_URL"

        // @Volatile lets the unlocked read in get see an instance that another thread fully
        // published.
        @Volatile
        private var instance: AgentGraph? = null

        fun get(context: Context): AgentGraph {
            val app = context.applicationContext
            // This is double-checked locking. The fast path skips the lock when a graph for this
            // exact application context exists. A graph built for a different context object is
            // replaced under the lock.
            return instance?.takeIf { it.context === app } ?: synchronized(this) {
                instance?.takeIf { it.context === app } ?: AgentGraph(app).also { instance = it }
            }
        }

        // The URL is read from the application's manifest meta-data, which is why GET_META_DATA is
        // requested.
        private fun baseUrl(context: Context): String =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData.getString(API_BASE_URL)!!
    }
}
