package com.symedex.agent.data.calllog

/** High-water mark of the call log: the last read row id and its date. */
data class CallLogCursor(val lastId: Long, val lastDateMillis: Long) {
    companion object {
        /** Before any call was read: every row id is above it. */
        val EMPTY = CallLogCursor(lastId = 0L, lastDateMillis = 0L)
    }
}

/** One incoming call; [rawNumber] is null for a hidden number, [normalizedPhone] when it isn't E.164. */
data class IncomingCall(
    val callLogId: Long,
    val rawNumber: String?,
    val normalizedPhone: String?,
    val callAtMillis: Long,
)

/** The calls after a cursor, oldest first, and the cursor advanced past them. */
data class CallLogReadResult(
    val calls: List<IncomingCall>,
    val cursor: CallLogCursor,
)
