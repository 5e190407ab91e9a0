package com.elderex.client.ui.cron

/**
 * Display name for a cron job: the trimmed [name] if present, otherwise the
 * prompt flattened to one line and cut to [maxLen] characters, otherwise [id].
 */
fun cronDisplayName(
    name: String?,
    prompt: String?,
    id: String,
    maxLen: Int = 40,
): String {
    val trimmedName = name?.trim()?.takeIf { it.isNotEmpty() }
    // Newlines become spaces before trimming, so a multi-line prompt shows as one line.
    val prompt = prompt?.replace("\n", " ")?.trim().orEmpty()
    if (trimmedName != null) return trimmedName

    // With maxLen 40, a 50-char prompt keeps 40 chars, drops trailing spaces, then adds an
    // ellipsis.
    if (prompt.isNotEmpty()) {
        val short = if (prompt.length <= maxLen) {
            prompt
        } else {
            prompt.take(maxLen).trimEnd() + "…"
        }
        return short
    }
    // Reached only when both name and prompt are null or blank.
    return id
}
