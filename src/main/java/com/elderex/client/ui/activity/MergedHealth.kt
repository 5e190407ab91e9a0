package com.elderex.client.ui.activity

/**
 * The whole board: the grouped [channels], then the [standaloneJobs] that no channel absorbed.
 */
data class MergedHealth(
    val channels: List<ChannelAlert> = emptyList(),
    val standaloneJobs: List<CronAlert> = emptyList(),
) {
    /** Number of jobs shown as their own rows. */
    val standaloneCronJobs: Int get() = standaloneJobs.size

    /** Channel rows and standalone rows together. */
    val total: Int get() = channels.size + standaloneJobs.size

    /** True when at least one down channel is on the board. */
    val hasChannelCause: Boolean get() = channels.isNotEmpty()

    /**
     * The only standalone job, but only while there are no channel rows; null otherwise.
     */
    val soleStandaloneJob: CronAlert?
        get() = standaloneJobs.singleOrNull()?.takeIf { channels.isEmpty() }
}
