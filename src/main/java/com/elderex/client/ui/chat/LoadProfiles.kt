/*
 * Loads profiles into _profiles, and a failure keeps the previous value.
 */
package com.elderex.client.ui.chat

private suspend fun ChatViewModel.loadProfiles() {
    runCatching { _profiles.value = profileRepo.list() }
}
