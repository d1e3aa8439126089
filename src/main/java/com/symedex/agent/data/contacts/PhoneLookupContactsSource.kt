package com.symedex.agent.data.contacts

import android.content.ContentResolver
import android.net.Uri
import android.provider.ContactsContract

/**
 * Production [ContactsLookupSource] riding on ContactsContract.PhoneLookup.
 *
 * Receives a normalized E.164 string; [Uri.encode] keeps the path segment URI-safe.
 * Needs READ_CONTACTS at runtime.
 */
class PhoneLookupContactsSource(private val resolver: ContentResolver) : ContactsLookupSource {
    override fun isKnownNumber(e164: String): Boolean {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(e164))
        val projection = arrayOf(ContactsContract.PhoneLookup._ID)
        // A null cursor from the resolver counts as not known. `use` closes the cursor even if
        // count throws. Any matching row at all means the number is known.
        return resolver.query(uri, projection, null, null, null)?.use { cursor ->
            cursor.count > 0
        } ?: false
    }
}
