package com.symedex.agent.data

import com.symedex.agent.data.calllog.CallLogCursor
import com.symedex.agent.data.calllog.CallLogReader
import com.symedex.agent.data.calllog.IncomingCall
import com.symedex.agent.data.contacts.ContactsChecker
import com.symedex.agent.data.db.CallMarkDao
import com.symedex.agent.data.db.CallMarkEntity
import com.symedex.agent.data.db.CursorDao
import com.symedex.agent.data.db.CursorEntity
import com.symedex.agent.data.db.TriageStatus

/**
 * Конвейер мониторинга: читает новые входящие звонки с сохранённого чекпоинта, фильтрует через
 * [ContactsChecker] и ставит каждый **неизвестный** номер в очередь `PENDING`.
 */
class CallLogRepository(
    private val reader: CallLogReader,
    private val contactsChecker: ContactsChecker,
    private val cursorDao: CursorDao,
    private val callMarkDao: CallMarkDao,
) {

    /**
     * scanned counts every call read since the checkpoint. newUnknownMarks counts only the calls
     * queued after both filters.
     */
    data class ReconcileOutcome(
        val scanned: Int,
        val newUnknownMarks: Int,
    )

    /**
     * Один цикл: читает из чекпоинта, отфильтровывает известные номера и засеянные
     * (сам себя не триажим), вставляет новые неизвестные как `PENDING` через
     * [CallMarkDao.insertNew] и продвигает чекпоинт.
     */
    suspend fun reconcile(isSeed: (String?) -> Boolean = { false }): ReconcileOutcome {
        // With no saved checkpoint, the read starts from CallLogCursor.EMPTY.
        val cursor = cursorDao.get()?.let { CallLogCursor(it.lastId, it.lastDateMillis) }
            ?: CallLogCursor.EMPTY

        val result = reader.reconcile(cursor)

        // Contacts are checked against the raw number, and seeds against the normalized one.
        val newMarks = result.calls
            .filterNot { contactsChecker.isKnown(it.rawNumber) }
            .filterNot { isSeed(it.normalizedPhone) }
            .map { it.toPendingMark() }

        if (newMarks.isNotEmpty()) {
            callMarkDao.insertNew(newMarks)
        }

        // The checkpoint is saved after the insert. If insertNew throws, the cursor does not
        // advance and the same calls are read again next cycle. It advances even when every call
        // was filtered out.
        cursorDao.save(CursorEntity(lastId = result.cursor.lastId, lastDateMillis = result.cursor.lastDateMillis))

        return ReconcileOutcome(scanned = result.calls.size, newUnknownMarks = newMarks.size)
    }

    private fun IncomingCall.toPendingMark() = CallMarkEntity(
        callLogId = callLogId,
        phone = normalizedPhone,
        callAtMillis = callAtMillis,
        triageStatus = TriageStatus.PENDING,
    )
}
