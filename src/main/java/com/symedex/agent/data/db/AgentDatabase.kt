/*
 * Declares the Room database that holds the call-log cursor and call-mark tables and exposes a DAO
 * for each. The factory opens it under a fixed file name from the application context, so it holds
 * no shorter-lived context.
 */
package com.symedex.agent.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** On-device Room persistence. */
@Database(entities = [CursorEntity::class, CallMarkEntity::class], version = 1, exportSchema = false)
abstract class AgentDatabase : RoomDatabase() {
    abstract fun cursorDao(): CursorDao
    abstract fun callMarkDao(): CallMarkDao

    companion object {
        private const val DB_NAME = "honeypot-agent.db"

        fun build(context: Context): AgentDatabase =
            Room.databaseBuilder(context.applicationContext, AgentDatabase::class.java, DB_NAME).build()
    }
}
