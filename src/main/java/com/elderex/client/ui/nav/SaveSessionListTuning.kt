package com.elderex.client.ui.nav

import com.elderex.client.ui.tuning.SessionListTuning
import com.elderex.client.ui.tuning.SessionListTuningStore

// Persists the given session list tuning through the store.
internal suspend fun saveSessionListTuning(store: SessionListTuningStore, tuning: SessionListTuning) {
    // Suspends until the save returns; any exception reaches the caller.
    store.save(tuning)
}
