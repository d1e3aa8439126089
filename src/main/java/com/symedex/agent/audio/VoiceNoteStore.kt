package com.symedex.agent.audio

import java.io.File

/**
 * Файловое хранилище локальных войс-нот: `voice_<callLogId>.m4a` в [baseDir].
 */
class VoiceNoteStore(private val baseDir: File) {

    /** Путь для записи по [callLogId]; создаёт каталог при необходимости. */
    fun fileFor(callLogId: Long): File {
        // Only fileFor creates the directory. If the directory is missing, exists and delete just
        // return false.
        if (!baseDir.exists()) baseDir.mkdirs()
        return File(baseDir, "voice_$callLogId.$EXTENSION")
    }

    fun exists(callLogId: Long): Boolean = File(baseDir, "voice_$callLogId.$EXTENSION").exists()

    /** Удаляет локальную ноту. */
    fun delete(callLogId: Long): Boolean = File(baseDir, "voice_$callLogId.$EXTENSION").delete()

    companion object {
        const val EXTENSION = "m4a"
    }
}
