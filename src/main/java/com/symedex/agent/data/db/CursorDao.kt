/*
 * Room access to the single call_log_cursor row: get returns null until a row exists, and REPLACE
 * makes a save with the default id overwrite it.
 */
package com.symedex.agent.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CursorDao {
    @Query("SELECT * FROM call_log_cursor WHERE id = ${CursorEntity.SINGLETON_ID}")
    suspend fun get(): CursorEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(cursor: CursorEntity)
}
