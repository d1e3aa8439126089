package com.symedex.agent.audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.IOException

/**
 * Записывает войс-ноту с микрофона (MPEG_4 / AAC) в файл из [VoiceNoteStore].
 *
 * Требует [android.Manifest.permission.RECORD_AUDIO]; если запись не стартовала —
 * [isRecording] остаётся `false`, а [stop] отдаёт `null`.
 */
class VoiceNoteRecorder(private val context: Context, private val store: VoiceNoteStore) {

    private var recorder: MediaRecorder? = null
    private var activeCallLogId: Long? = null

    val isRecording: Boolean get() = recorder != null

    /** Старт записи с микрофона в файл для [callLogId]. Падения пробрасываем — вызывающий ловит. */
    @Throws(IOException::class)
    fun start(callLogId: Long): File {
        stop() // защита от повторного START: гасим прошлую сессию, если есть
        val file = store.fileFor(callLogId)
        // MediaRecorder needs this order: source, format, encoder and output file, then prepare()
        // and start(). Out of order, it throws IllegalStateException.
        val mr = newRecorder()
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC)
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mr.setOutputFile(file.absolutePath)
            mr.prepare()
            mr.start()
        } catch (e: Exception) {
            mr.release()
            throw e
        }
        // State is set only after start() succeeds, so if prepare() or start() throws, isRecording
        // stays false and the failed recorder is released.
        recorder = mr
        activeCallLogId = callLogId
        return file
    }

    /** Стоп. Возвращает файл записи, либо `null`, если записи не было. */
    fun stop(): File? {
        val mr = recorder ?: return null
        val saved = activeCallLogId
        try {
            mr.stop()
        } catch (_: RuntimeException) {
            // stop() без валидных данных бросает; файл, скорее всего, негоден
        } finally {
            // Release and reset happen in finally, so the recorder is freed and isRecording turns
            // false even when stop() throws.
            mr.release()
            recorder = null
            activeCallLogId = null
        }
        // The file is returned even if stop() threw, so the caller may get a file with no valid
        // audio.
        return saved?.let(store::fileFor)
    }

    /** Отмена: гасит запись и удаляет частичный файл (если был активный call). */
    fun cancel() {
        // The id is read before stop(), because stop() clears activeCallLogId.
        val saved = activeCallLogId
        stop()
        saved?.let(store::delete)
    }

    // API 31+ требует контекст; ниже — конструктор по умолчанию.
    private fun newRecorder(): MediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
}
