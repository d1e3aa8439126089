/*
 * Three triage states, stored by name through TriageStatusConverter.
 */
package com.symedex.agent.data.db

enum class TriageStatus {
    PENDING,
    NOT_OFFER,
    OFFER,
}
