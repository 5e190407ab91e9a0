/*
 * Looks up the draft model name in a profile's stored config.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.ConfigRepository
import kotlinx.serialization.json.JsonPrimitive

internal suspend fun ChatViewModel.fetchDraftModel(profile: String): String? {
    val config = configRepo.get(profile)
    // Non-string or blank values give null, and surrounding whitespace is trimmed.
    return (config["model"] as? JsonPrimitive)
        ?.takeIf { it.isString }
        ?.content
        ?.trim()
        ?.takeIf(String::isNotEmpty)
}
