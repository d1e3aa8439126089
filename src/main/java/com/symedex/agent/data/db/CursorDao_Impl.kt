/*
 * Implements CursorDao over Room and keeps one call-log checkpoint row in call_log_cursor. save
 * writes through a REPLACE insert adapter inside a write transaction. get reads the row whose id
 * is SINGLETON_ID and maps its three columns into a CursorEntity, or returns null when no row was
 * saved yet.
 */
package com.symedex.agent.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CursorDao_Impl(
  __db: RoomDatabase,
) : CursorDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCursorEntity: EntityInsertAdapter<CursorEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCursorEntity = object : EntityInsertAdapter<CursorEntity>() {
      // OR REPLACE overwrites the single checkpoint row kept at CursorEntity.SINGLETON_ID.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `call_log_cursor` (`id`,`lastId`,`lastDateMillis`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CursorEntity) {
        // Bind indexes 1 to 3 match the column list of the INSERT. The Int id widens to Long for
        // bindLong.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.lastId)
        statement.bindLong(3, entity.lastDateMillis)
      }
    }
  }

  /**
   * This runs as a writable operation inside a transaction. Because of OR REPLACE, saving again
   * overwrites the row instead of failing on the primary key.
   */
  public override suspend fun save(cursor: CursorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCursorEntity.insert(_connection, cursor)
  }

  public override suspend fun `get`(): CursorEntity? {
    // The id is written into the SQL from the constant, so the statement has no bound arguments.
    val _sql: String = "SELECT * FROM call_log_cursor WHERE id = ${CursorEntity.SINGLETON_ID}"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name, so the column order of SELECT * doesn't matter. A
        // missing column throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLastId: Int = getColumnIndexOrThrow(_stmt, "lastId")
        val _columnIndexOfLastDateMillis: Int = getColumnIndexOrThrow(_stmt, "lastDateMillis")
        val _result: CursorEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id comes back as a Long and is narrowed to the entity's Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLastId: Long
          _tmpLastId = _stmt.getLong(_columnIndexOfLastId)
          val _tmpLastDateMillis: Long
          _tmpLastDateMillis = _stmt.getLong(_columnIndexOfLastDateMillis)
          _result = CursorEntity(_tmpId,_tmpLastId,_tmpLastDateMillis)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read or mapping throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column is a plain integer, so no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
