package com.symedex.agent.domain

import com.symedex.agent.data.PhoneNumberNormalizer
import com.symedex.agent.data.net.AgentTaskDto

/**
 * Holds the set of seed numbers we care about and answers one question: has this raw
 * call-log number matched a seed? Numbers are compared in normalized E.164 so different
 * spellings of the same number match.
 */
class SeedDetector(seedPhones: Collection<String>) {

    /**
     * Seeds that fail normalization are dropped and can never match; duplicate spellings collapse
     * into one entry.
     */
    private val normalizedSeeds: Set<String> =
        seedPhones.mapNotNull { PhoneNumberNormalizer.normalize(it) }.toSet()

    fun isSeed(rawNumber: String?): Boolean {
        // Null or unparsable input is never a seed.
        val e164 = PhoneNumberNormalizer.normalize(rawNumber) ?: return false
        return e164 in normalizedSeeds
    }

    companion object {
        fun fromTasks(tasks: List<AgentTaskDto>): SeedDetector =
            SeedDetector(tasks.map { it.seedFromPhone })
    }
}
