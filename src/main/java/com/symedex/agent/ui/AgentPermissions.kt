/*
 * Checks runtime permission grants for a fixed core set, answering either with an all-granted flag
 * or with the missing ones.
 */
package com.symedex.agent.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object AgentPermissions {
    val CORE = arrayOf(
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Kept outside CORE, so neither core check ever asks about it.
     */
    const val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO

    fun coreGranted(context: Context): Boolean = CORE.all { isGranted(context, it) }

    /**
     * Keeps CORE's order, and is empty when everything is granted.
     */
    fun missingCore(context: Context): Array<String> =
        CORE.filterNot { isGranted(context, it) }.toTypedArray()

    fun isGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED
    }
}
