package com.symedex.agent.data.contacts

import com.symedex.agent.data.PhoneNumberNormalizer

/** Pure logic for checking if a number is in contacts. No Android. */
class ContactsChecker(private val source: ContactsLookupSource) {

    /** True if number is in contacts; false if not or if it cannot be normalized. */
    fun isKnown(rawNumber: String?): Boolean {
        // Null or unparseable numbers count as not known, so isUnknown returns true for them.
        val e164 = PhoneNumberNormalizer.normalize(rawNumber) ?: return false
        return source.isKnownNumber(e164)
    }

    /** Inverse of isKnown. */
    fun isUnknown(rawNumber: String?): Boolean = !isKnown(rawNumber)
}
