package com.symedex.agent.audio

/** Заглушка: ничего не загружает и всегда возвращает `false`. */
object NoOpVoiceNoteUploader : VoiceNoteUploader {
    /**
     * Always false, so callers see every upload as failed, and no file is read or deleted.
     */
    override suspend fun upload(callLogId: Long, signedUrl: String): Boolean = false
}
