package com.symedex.agent.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * DAO. [insertNew] uses OnConflictStrategy.IGNORE → returns -1 for rows that already exist,
 * so existing rows keep their prior state.
 */
@Dao
interface CallMarkDao {
    /**
     * The returned ids follow input order. A -1 entry marks a callLogId already present, and that
     * row is left unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNew(marks: List<CallMarkEntity>): List<Long>

    /**
     * Matches on callLogId. A mark whose row is absent changes nothing.
     */
    @Update
    suspend fun update(mark: CallMarkEntity)

    /**
     * callLogId is the primary key, so LIMIT 1 never drops a match.
     */
    @Query("SELECT * FROM call_marks WHERE callLogId = :callLogId LIMIT 1")
    suspend fun getById(callLogId: Long): CallMarkEntity?

    /** Rows not yet synced. */
    @Query("SELECT * FROM call_marks WHERE synced = 0")
    suspend fun getUnsyncedOffers(): List<CallMarkEntity>

    /** Rows with the given triage status. */
    @Query("SELECT * FROM call_marks WHERE triageStatus = :status")
    suspend fun getByStatus(status: TriageStatus): List<CallMarkEntity>

    @Query("SELECT * FROM call_marks")
    suspend fun getAll(): List<CallMarkEntity>
}
