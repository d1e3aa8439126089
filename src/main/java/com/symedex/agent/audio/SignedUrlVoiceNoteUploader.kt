/*
 * Uploads a call's local voice note to a pre-signed URL through AgentApi. VoiceNoteStore both
 * locates the file and deletes it after success.
 */
package com.symedex.agent.audio

import com.symedex.agent.data.net.AgentApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Грузит войс-ноту по pre-signed URL (`Content-Type: audio/mp4`) и при 2xx удаляет локальный
 * файл. При ошибке файл остаётся.
 */
class SignedUrlVoiceNoteUploader(
    private val api: AgentApi,
    private val store: VoiceNoteStore,
) : VoiceNoteUploader {

    override suspend fun upload(callLogId: Long, signedUrl: String): Boolean {
        val file = store.fileFor(callLogId)
        // A missing or zero-length file returns false before any network request is made.
        if (!file.exists() || file.length() == 0L) return false
        val body = file.asRequestBody(AUDIO_MP4.toMediaType())
        val response = api.uploadVoiceNote(signedUrl, body)
        // Only a 2xx response deletes the file. Otherwise it stays on disk for another attempt.
        if (response.isSuccessful) {
            store.delete(callLogId)
            return true
        }
        return false
    }

    private companion object {
        const val AUDIO_MP4 = "audio/mp4"
    }
}
