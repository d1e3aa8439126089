/*
 * Reads incoming calls with a row id above a given id from the platform call log and returns them
 * as plain rows in ascending id order. AgentGraph passes it to CallLogReader as that reader's
 * source.
 */
package com.symedex.agent.data.calllog

import android.content.ContentResolver
import android.provider.CallLog

/**
 * Production [CallLogCursorSource] riding on CallLog.Calls. Needs READ_CALL_LOG at runtime.
 */
class CallLogProviderSource(private val resolver: ContentResolver) : CallLogCursorSource {
    override fun queryIncomingAfter(lastId: Long): List<CallLogCursorSource.Row> {
        val projection = arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE)
        // Both conditions use bound arguments. Only rows of the incoming type pass, and lastId is
        // compared as the second argument.
        val selection = "${CallLog.Calls.TYPE} = ? AND ${CallLog.Calls._ID} > ?"
        val args = arrayOf(CallLog.Calls.INCOMING_TYPE.toString(), lastId.toString())
        // A null cursor from the resolver gives no rows.
        return resolver.query(CallLog.Calls.CONTENT_URI, projection, selection, args, "${CallLog.Calls._ID} ASC")
            ?.use { cursor ->
                val rows = mutableListOf<CallLogCursorSource.Row>()
                while (cursor.moveToNext()) {
                    // The column indexes 0, 1 and 2 follow the projection order: id, number, date.
                    rows += CallLogCursorSource.Row(cursor.getLong(0), cursor.getString(1), cursor.getLong(2))
                }
                rows
            } ?: emptyList()
    }
}
