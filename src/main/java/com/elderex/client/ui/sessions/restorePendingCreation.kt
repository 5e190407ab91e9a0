package com.elderex.client.ui.sessions

import com.elderex.client.data.repository.UnsentRecord

/** Restores the pending creation record in the unsent store. */
internal suspend fun SessionsViewModel.restorePendingCreation(record: UnsentRecord) {
    // The record is handed back unchanged; no fields are altered here.
    unsentStore.restoreCreation(record)
}
