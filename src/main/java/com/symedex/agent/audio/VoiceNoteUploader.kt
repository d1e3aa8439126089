package com.symedex.agent.audio

/**
 * Загружает локальную войс-ноту по pre-signed URL.
 */
interface VoiceNoteUploader {
    /** Загружает ноту по URL. Возвращает, удалось ли. */
    suspend fun upload(callLogId: Long, signedUrl: String): Boolean
}
