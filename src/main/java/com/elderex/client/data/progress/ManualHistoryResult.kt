package com.elderex.client.data.progress

/** Result of a foreground snapshot hydration requested by the user. */
enum class ManualHistoryResult {
    /**
     * CHANGED and UNCHANGED report whether hydration altered the snapshot, so callers can tell a
     * real refresh from a no-op; BUSY is the third outcome.
     */
    CHANGED,
    UNCHANGED,
    BUSY,
}
