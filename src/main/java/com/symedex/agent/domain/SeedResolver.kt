package com.symedex.agent.domain

import com.symedex.agent.data.PhoneNumberNormalizer
import com.symedex.agent.data.net.AgentTaskDto

/**
 * Maps a normalized seed phone number to the full list of [AgentTaskDto] enrollments that
 * registered that number. Tasks whose seed number cannot be normalized are skipped.
 */
class SeedResolver(tasks: List<AgentTaskDto>) {

    /**
     * Tasks whose seed numbers differ only in spelling share one key, with their original order
     * kept.
     */
    private val enrollmentsBySeed: Map<String, List<AgentTaskDto>> =
        tasks
            .mapNotNull { task ->
                PhoneNumberNormalizer.normalize(task.seedFromPhone)?.let { it to task }
            }
            .groupBy({ it.first }, { it.second })

    /** Returns every enrollment for [rawNumber], or an empty list if it is not a known seed. */
    fun resolve(rawNumber: String?): List<AgentTaskDto> {
        // Null, unparsable and unknown numbers all yield an empty list, so callers cannot tell
        // them apart.
        val e164 = PhoneNumberNormalizer.normalize(rawNumber) ?: return emptyList()
        return enrollmentsBySeed[e164] ?: emptyList()
    }
}
