package com.elderex.client.ui.chat

/** Lists the profiles, ignoring failures. */
internal suspend fun openSessionLoadProfiles(model: ChatViewModel) {
    // On failure, the previously held profiles value stays unchanged.
    runCatching { model._profiles.value = model.profileRepo.list() }
}
