package com.symedex.agent.data.calllog

/**
 * Call-log seam: production rides on [CallLogProviderSource] over CallLog.Calls; tests fake this.
 */
interface CallLogCursorSource {
    /** A call-log row; [number] is null for a hidden number. */
    data class Row(val id: Long, val number: String?, val dateMillis: Long)

    /** Incoming calls whose row id is above [lastId], oldest first. */
    fun queryIncomingAfter(lastId: Long): List<Row>
}
