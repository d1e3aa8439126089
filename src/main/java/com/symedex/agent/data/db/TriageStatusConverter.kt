/*
 * Maps TriageStatus to and from its name for Room; valueOf throws on an unknown string.
 */
package com.symedex.agent.data.db

import androidx.room.TypeConverter

class TriageStatusConverter {
    @TypeConverter fun toStatus(value: String): TriageStatus = TriageStatus.valueOf(value)
    @TypeConverter fun fromStatus(status: TriageStatus): String = status.name
}
