/*
 * Stores and reads per-call triage rows in the `call_marks` table by pairing two write adapters,
 * built once in `init`, with four hand-mapped SELECT methods. Writes bind each `CallMarkEntity`
 * field to numbered SQL parameters, and reads walk the result rows back into entities with the
 * same column set. The one `triageStatusConverter` instance turns `TriageStatus` into text on
 * every write and text back into `TriageStatus` on every read, so the stored form always
 * round-trips through it. Each method runs its SQL inside `performSuspending`: writes run in a
 * transaction and reads run read-only without one.
 */
package com.symedex.agent.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CallMarkDao_Impl(
  __db: RoomDatabase,
) : CallMarkDao {
  /**
   * Database handle passed to every `performSuspending` call; it supplies the connection each
   * method's statements are prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Adapter used only by `insertNew`; it is built in `init` because its `bind` reaches the
   * converter through `this@CallMarkDao_Impl`.
   */
  private val __insertAdapterOfCallMarkEntity: EntityInsertAdapter<CallMarkEntity>

  /**
   * Adapter used only by `update`; it binds the same seven values as the insert adapter plus the
   * key again for the WHERE clause.
   */
  private val __updateAdapterOfCallMarkEntity: EntityDeleteOrUpdateAdapter<CallMarkEntity>

  /**
   * Shared by both adapters and all four queries, so changing its text form changes what
   * `getByStatus` binds and what every read decodes.
   */
  private val triageStatusConverter: TriageStatusConverter = TriageStatusConverter()
  init {
    this.__db = __db
    this.__insertAdapterOfCallMarkEntity = object : EntityInsertAdapter<CallMarkEntity>() {
      // OR IGNORE means a mark whose `callLogId` already exists is skipped, and the stored row
      // keeps its old values, so re-importing the same call never overwrites a triage decision.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `call_marks` (`callLogId`,`phone`,`callAtMillis`,`triageStatus`,`topicLabel`,`hasVoiceNote`,`synced`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CallMarkEntity) {
        // Parameter positions are 1-based and must follow the column list in the query above:
        // callLogId=1, phone=2, callAtMillis=3, triageStatus=4, topicLabel=5, hasVoiceNote=6,
        // synced=7.
        statement.bindLong(1, entity.callLogId)
        // A nullable column needs an explicit `bindNull`, because `bindText` takes only a non-null
        // string.
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPhone)
        }
        statement.bindLong(3, entity.callAtMillis)
        // The status is stored as the converter's text, so every read must decode it with
        // `toStatus` from the same converter.
        val _tmp: String = this@CallMarkDao_Impl.triageStatusConverter.fromStatus(entity.triageStatus)
        statement.bindText(4, _tmp)
        val _tmpTopicLabel: String? = entity.topicLabel
        if (_tmpTopicLabel == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTopicLabel)
        }
        // Booleans are stored as integers 1 or 0 because SQLite has no boolean column type.
        val _tmp_1: Int = if (entity.hasVoiceNote) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.synced) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
      }
    }
    this.__updateAdapterOfCallMarkEntity = object : EntityDeleteOrUpdateAdapter<CallMarkEntity>() {
      // OR ABORT makes a constraint failure undo only this statement and throw; if no row has the
      // given `callLogId`, nothing changes and no error is raised.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `call_marks` SET `callLogId` = ?,`phone` = ?,`callAtMillis` = ?,`triageStatus` = ?,`topicLabel` = ?,`hasVoiceNote` = ?,`synced` = ? WHERE `callLogId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CallMarkEntity) {
        statement.bindLong(1, entity.callLogId)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPhone)
        }
        statement.bindLong(3, entity.callAtMillis)
        val _tmp: String = this@CallMarkDao_Impl.triageStatusConverter.fromStatus(entity.triageStatus)
        statement.bindText(4, _tmp)
        val _tmpTopicLabel: String? = entity.topicLabel
        if (_tmpTopicLabel == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTopicLabel)
        }
        val _tmp_1: Int = if (entity.hasVoiceNote) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.synced) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
        // Position 8 is the WHERE key; it repeats `callLogId`, so the SET clause writes the key
        // back to the value it already has.
        statement.bindLong(8, entity.callLogId)
      }
    }
  }

  /**
   * Inserts all marks in one write transaction, so an exception part way through rolls back the
   * earlier rows of the same list.
   */
  public override suspend fun insertNew(marks: List<CallMarkEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfCallMarkEntity.insertAndReturnIdsList(_connection, marks)
    _result
  }

  /**
   * The adapter's affected-row count is discarded, so a caller cannot tell whether a row matched
   * the key.
   */
  public override suspend fun update(mark: CallMarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCallMarkEntity.handle(_connection, mark)
  }

  /**
   * Returns every mark, newest call first; rows with equal `callAtMillis` come back in no defined
   * order, and an empty table gives an empty list.
   */
  public override suspend fun getAll(): List<CallMarkEntity> {
    val _sql: String = "SELECT * FROM call_marks ORDER BY callAtMillis DESC"
    // Read-only with no transaction, since a single SELECT needs no atomic grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name after `SELECT *`, so the table's physical column order
        // does not matter; a missing column throws before any row is read.
        val _columnIndexOfCallLogId: Int = getColumnIndexOrThrow(_stmt, "callLogId")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfCallAtMillis: Int = getColumnIndexOrThrow(_stmt, "callAtMillis")
        val _columnIndexOfTriageStatus: Int = getColumnIndexOrThrow(_stmt, "triageStatus")
        val _columnIndexOfTopicLabel: Int = getColumnIndexOrThrow(_stmt, "topicLabel")
        val _columnIndexOfHasVoiceNote: Int = getColumnIndexOrThrow(_stmt, "hasVoiceNote")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<CallMarkEntity> = mutableListOf()
        // `step()` returns false once no rows remain, which ends the loop.
        while (_stmt.step()) {
          val _item: CallMarkEntity
          val _tmpCallLogId: Long
          _tmpCallLogId = _stmt.getLong(_columnIndexOfCallLogId)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpCallAtMillis: Long
          _tmpCallAtMillis = _stmt.getLong(_columnIndexOfCallAtMillis)
          val _tmpTriageStatus: TriageStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTriageStatus)
          // Decoding with the same converter that wrote the text keeps the stored status and the
          // entity status consistent.
          _tmpTriageStatus = this@CallMarkDao_Impl.triageStatusConverter.toStatus(_tmp)
          val _tmpTopicLabel: String?
          if (_stmt.isNull(_columnIndexOfTopicLabel)) {
            _tmpTopicLabel = null
          } else {
            _tmpTopicLabel = _stmt.getText(_columnIndexOfTopicLabel)
          }
          val _tmpHasVoiceNote: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasVoiceNote).toInt()
          // Any nonzero stored value counts as true; for example, a stored 2 is read as
          // `hasVoiceNote = true`.
          _tmpHasVoiceNote = _tmp_1 != 0
          val _tmpSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_2 != 0
          _item = CallMarkEntity(_tmpCallLogId,_tmpPhone,_tmpCallAtMillis,_tmpTriageStatus,_tmpTopicLabel,_tmpHasVoiceNote,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` releases the prepared statement even when a column lookup or row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Filters on the converter's text for `status` and orders newest first, the same order as
   * `getAll`.
   */
  public override suspend fun getByStatus(status: TriageStatus): List<CallMarkEntity> {
    val _sql: String = "SELECT * FROM call_marks WHERE triageStatus = ? ORDER BY callAtMillis DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite parameters are 1-based, so the single `?` in the query is index 1.
      var _argIndex: Int = 1
      try {
        // The status must be encoded exactly as the adapters encode it, or the equality in the
        // WHERE clause matches nothing.
        val _tmp: String = this@CallMarkDao_Impl.triageStatusConverter.fromStatus(status)
        _stmt.bindText(_argIndex, _tmp)
        val _columnIndexOfCallLogId: Int = getColumnIndexOrThrow(_stmt, "callLogId")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfCallAtMillis: Int = getColumnIndexOrThrow(_stmt, "callAtMillis")
        val _columnIndexOfTriageStatus: Int = getColumnIndexOrThrow(_stmt, "triageStatus")
        val _columnIndexOfTopicLabel: Int = getColumnIndexOrThrow(_stmt, "topicLabel")
        val _columnIndexOfHasVoiceNote: Int = getColumnIndexOrThrow(_stmt, "hasVoiceNote")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<CallMarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallMarkEntity
          val _tmpCallLogId: Long
          _tmpCallLogId = _stmt.getLong(_columnIndexOfCallLogId)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpCallAtMillis: Long
          _tmpCallAtMillis = _stmt.getLong(_columnIndexOfCallAtMillis)
          val _tmpTriageStatus: TriageStatus
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfTriageStatus)
          _tmpTriageStatus = this@CallMarkDao_Impl.triageStatusConverter.toStatus(_tmp_1)
          val _tmpTopicLabel: String?
          if (_stmt.isNull(_columnIndexOfTopicLabel)) {
            _tmpTopicLabel = null
          } else {
            _tmpTopicLabel = _stmt.getText(_columnIndexOfTopicLabel)
          }
          val _tmpHasVoiceNote: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfHasVoiceNote).toInt()
          _tmpHasVoiceNote = _tmp_2 != 0
          val _tmpSynced: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_3 != 0
          _item = CallMarkEntity(_tmpCallLogId,_tmpPhone,_tmpCallAtMillis,_tmpTriageStatus,_tmpTopicLabel,_tmpHasVoiceNote,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * `callLogId` is the primary key, so the query yields at most one row and a single `step()`
   * suffices.
   */
  public override suspend fun getById(callLogId: Long): CallMarkEntity? {
    val _sql: String = "SELECT * FROM call_marks WHERE callLogId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, callLogId)
        val _columnIndexOfCallLogId: Int = getColumnIndexOrThrow(_stmt, "callLogId")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfCallAtMillis: Int = getColumnIndexOrThrow(_stmt, "callAtMillis")
        val _columnIndexOfTriageStatus: Int = getColumnIndexOrThrow(_stmt, "triageStatus")
        val _columnIndexOfTopicLabel: Int = getColumnIndexOrThrow(_stmt, "topicLabel")
        val _columnIndexOfHasVoiceNote: Int = getColumnIndexOrThrow(_stmt, "hasVoiceNote")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: CallMarkEntity?
        if (_stmt.step()) {
          val _tmpCallLogId: Long
          _tmpCallLogId = _stmt.getLong(_columnIndexOfCallLogId)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpCallAtMillis: Long
          _tmpCallAtMillis = _stmt.getLong(_columnIndexOfCallAtMillis)
          val _tmpTriageStatus: TriageStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTriageStatus)
          _tmpTriageStatus = this@CallMarkDao_Impl.triageStatusConverter.toStatus(_tmp)
          val _tmpTopicLabel: String?
          if (_stmt.isNull(_columnIndexOfTopicLabel)) {
            _tmpTopicLabel = null
          } else {
            _tmpTopicLabel = _stmt.getText(_columnIndexOfTopicLabel)
          }
          val _tmpHasVoiceNote: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasVoiceNote).toInt()
          _tmpHasVoiceNote = _tmp_1 != 0
          val _tmpSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_2 != 0
          _result = CallMarkEntity(_tmpCallLogId,_tmpPhone,_tmpCallAtMillis,_tmpTriageStatus,_tmpTopicLabel,_tmpHasVoiceNote,_tmpSynced)
        } else {
          // No matching row gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns marks stored with status text 'OFFER' that still have `synced` = 0, oldest call first,
   * unlike the newest-first order of the other lists.
   */
  public override suspend fun getUnsyncedOffers(): List<CallMarkEntity> {
    // The status is a literal in the SQL rather than a converter-encoded parameter, so it matches
    // only rows whose stored text is exactly 'OFFER'.
    val _sql: String = "SELECT * FROM call_marks WHERE triageStatus = 'OFFER' AND synced = 0 ORDER BY callAtMillis ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCallLogId: Int = getColumnIndexOrThrow(_stmt, "callLogId")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfCallAtMillis: Int = getColumnIndexOrThrow(_stmt, "callAtMillis")
        val _columnIndexOfTriageStatus: Int = getColumnIndexOrThrow(_stmt, "triageStatus")
        val _columnIndexOfTopicLabel: Int = getColumnIndexOrThrow(_stmt, "topicLabel")
        val _columnIndexOfHasVoiceNote: Int = getColumnIndexOrThrow(_stmt, "hasVoiceNote")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<CallMarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CallMarkEntity
          val _tmpCallLogId: Long
          _tmpCallLogId = _stmt.getLong(_columnIndexOfCallLogId)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpCallAtMillis: Long
          _tmpCallAtMillis = _stmt.getLong(_columnIndexOfCallAtMillis)
          val _tmpTriageStatus: TriageStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTriageStatus)
          _tmpTriageStatus = this@CallMarkDao_Impl.triageStatusConverter.toStatus(_tmp)
          val _tmpTopicLabel: String?
          if (_stmt.isNull(_columnIndexOfTopicLabel)) {
            _tmpTopicLabel = null
          } else {
            _tmpTopicLabel = _stmt.getText(_columnIndexOfTopicLabel)
          }
          val _tmpHasVoiceNote: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasVoiceNote).toInt()
          _tmpHasVoiceNote = _tmp_1 != 0
          val _tmpSynced: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_2 != 0
          _item = CallMarkEntity(_tmpCallLogId,_tmpPhone,_tmpCallAtMillis,_tmpTriageStatus,_tmpTopicLabel,_tmpHasVoiceNote,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The converter is created by this class as the field `triageStatusConverter`, so no converter
     * instance has to be supplied from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
