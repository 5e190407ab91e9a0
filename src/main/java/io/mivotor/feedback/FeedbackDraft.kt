/*
 * Carries a draft's id, its client draft id and expiry text.
 */
package io.mivotor.feedback

data class FeedbackDraft(
    val id: String,
    val clientDraftId: String,
    val expiresAt: String,
)
