package com.elderex.client.ui.chat

import androidx.lifecycle.viewModelScope
import com.elderex.client.data.repository.DraftSnapshot
import kotlinx.coroutines.launch

/**
 * Fire-and-forget clear: runs on its own coroutine so the caller doesn't
 * wait for the draft store.
 */
internal fun ChatViewModel.clearDraft(drafts: DraftSnapshot, token: String) {
    // The launch is tied to viewModelScope, so a clear still pending when the view model is
    // cleared is cancelled.
    viewModelScope.launch {
        drafts.clear(token)
    }
}
