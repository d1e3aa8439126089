/*
 * Concrete Room database behind AgentDatabase, which creates, drops and checks the schema of its
 * two tables and hands out one DAO of each kind. On a fresh file, createAllTables builds the
 * tables. onValidateSchema compares the live tables with the expected column lists and fails with
 * a message on any mismatch. onOpen starts change tracking over both tables.
 */
package com.symedex.agent.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AgentDatabase_Impl : AgentDatabase() {
  /**
   * Built on first use and cached, so cursorDao() returns the same instance on every call;
   * Kotlin's lazy initializes under synchronization by default.
   */
  private val _cursorDao: Lazy<CursorDao> = lazy {
    CursorDao_Impl(this)
  }

  private val _callMarkDao: Lazy<CallMarkDao> = lazy {
    CallMarkDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must match the @Database version. The first hash is also written into
    // room_master_table, so a later open can check the stored identity against it.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "c3d19c34c22dbd42e6f8d354d1c05d72", "dcc0a11f9792f3137f2fda931547cfa1") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // lastId and lastDateMillis mirror the CallLogCursor fields that CallLogReader.reconcile
        // returns as the advanced high-water mark.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `call_log_cursor` (`id` INTEGER NOT NULL, `lastId` INTEGER NOT NULL, `lastDateMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // callLogId is the primary key, which is why CallMarkDao.insertNew with IGNORE leaves an
        // existing row for the same call untouched. phone and topicLabel are the only nullable
        // columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `call_marks` (`callLogId` INTEGER NOT NULL, `phone` TEXT, `callAtMillis` INTEGER NOT NULL, `triageStatus` TEXT NOT NULL, `topicLabel` TEXT, `hasVoiceNote` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`callLogId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row even if this step runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c3d19c34c22dbd42e6f8d354d1c05d72')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `call_log_cursor`")
        connection.execSQL("DROP TABLE IF EXISTS `call_marks`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up invalidation tracking on this connection so that Room observers of
        // call_log_cursor or call_marks learn of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Runs before migration steps and clears full-text-search sync triggers, which neither
        // plain table here declares.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCallLogCursor: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Arguments are name, SQL type, not-null, primary-key position (1 for the key, 0
        // otherwise) and default. For example, id is INTEGER, NOT NULL and the first key column.
        _columnsCallLogCursor.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallLogCursor.put("lastId", TableInfo.Column("lastId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallLogCursor.put("lastDateMillis", TableInfo.Column("lastDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCallLogCursor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCallLogCursor: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCallLogCursor: TableInfo = TableInfo("call_log_cursor", _columnsCallLogCursor, _foreignKeysCallLogCursor, _indicesCallLogCursor)
        val _existingCallLogCursor: TableInfo = read(connection, "call_log_cursor")
        // Any difference in columns, keys or indices between the expected table and the one read
        // from the file fails validation. The message prints both tables so the mismatch is
        // visible.
        if (!_infoCallLogCursor.equals(_existingCallLogCursor)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |call_log_cursor(com.symedex.agent.data.db.CursorEntity).
              | Expected:
              |${_infoCallLogCursor}
              | Found:
              |${_existingCallLogCursor}
              """.trimMargin())
        }
        val _columnsCallMarks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCallMarks.put("callLogId", TableInfo.Column("callLogId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Marked nullable (false) to match the TEXT column without NOT NULL above; changing the
        // entity's nullability without a migration would fail this check.
        _columnsCallMarks.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMarks.put("callAtMillis", TableInfo.Column("callAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMarks.put("triageStatus", TableInfo.Column("triageStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMarks.put("topicLabel", TableInfo.Column("topicLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMarks.put("hasVoiceNote", TableInfo.Column("hasVoiceNote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCallMarks.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCallMarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCallMarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCallMarks: TableInfo = TableInfo("call_marks", _columnsCallMarks, _foreignKeysCallMarks, _indicesCallMarks)
        val _existingCallMarks: TableInfo = read(connection, "call_marks")
        if (!_infoCallMarks.equals(_existingCallMarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |call_marks(com.symedex.agent.data.db.CallMarkEntity).
              | Expected:
              |${_infoCallMarks}
              | Found:
              |${_existingCallMarks}
              """.trimMargin())
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow tables or views, so only the two named tables are watched.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_log_cursor", "call_marks")
  }

  public override fun clearAllTables() {
    // false means no foreign keys are declared, so clearing both tables needs no constraint
    // handling.
    super.performClear(false, "call_log_cursor", "call_marks")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each DAO lists the type converters it needs, so Room can check that they were supplied.
    _typeConvertersMap.put(CursorDao::class, CursorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CallMarkDao::class, CallMarkDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, because schema version 1 has no automatic migrations or specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun cursorDao(): CursorDao = _cursorDao.value

  public override fun callMarkDao(): CallMarkDao = _callMarkDao.value
}
