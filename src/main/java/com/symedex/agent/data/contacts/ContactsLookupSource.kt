package com.symedex.agent.data.contacts

/**
 * Contacts seam: production rides on [PhoneLookupContactsSource] over
 * ContactsContract.PhoneLookup; tests fake this.
 */
interface ContactsLookupSource {
    /**
     * Implementations receive an already normalized E.164 number, never raw call-log text.
     */
    fun isKnownNumber(e164: String): Boolean
}
