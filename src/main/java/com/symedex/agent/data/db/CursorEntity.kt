package com.symedex.agent.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persists the last synced position (row id + date).
 */
@Entity(tableName = "call_log_cursor")
data class CursorEntity(
    @PrimaryKey val id: Int = SINGLETON_ID,
    val lastId: Long,
    val lastDateMillis: Long,
) {
    companion object {
        /**
         * Fixed key, so REPLACE inserts overwrite one row instead of adding rows.
         */
        const val SINGLETON_ID = 0
    }
}
