package com.symedex.agent.data.calllog

import com.symedex.agent.data.PhoneNumberNormalizer

/**
 * Pure logic for the call-log pipeline: takes the prior persisted [CallLogCursor] and
 * returns ([CallLogReadResult]) the incoming calls strictly after it plus the advanced
 * high-water mark. No Android.
 */
class CallLogReader(private val source: CallLogCursorSource) {

    /**
     * Returns no calls and the prior cursor unchanged when nothing newer than lastId comes back.
     * The strict id filter means a row is never emitted twice.
     */
    fun reconcile(cursor: CallLogCursor): CallLogReadResult {
        val lastId = cursor.lastId
        // Exclusive: only rows strictly newer than the high-water id, regardless of whether
        // the source already filtered. Oldest-first within the batch.
        val fresh = source.queryIncomingAfter(lastId)
            .filter { it.id > lastId }
            .sortedBy { it.id }

        // Advance the mark only if rows exist; otherwise keep the prior cursor.
        var newLastId = lastId
        var newLastDate = cursor.lastDateMillis
        // Rows arrive in ascending order, so the last row sets the mark. For example, lastId 10
        // with rows 12 and 11 yields calls 11 and 12, and a cursor of 12 carrying row 12's date.
        val calls = fresh.map { row ->
            if (row.id > newLastId) {
                newLastId = row.id
                newLastDate = row.dateMillis
            }
            IncomingCall(row.id, row.number, PhoneNumberNormalizer.normalize(row.number), row.dateMillis)
        }
        return CallLogReadResult(calls, CallLogCursor(newLastId, newLastDate))
    }
}
