/*
 * Models an outcome as cancelled, submitted with its submission, or failed; failures default to
 * non-retryable.
 */
package io.mivotor.feedback

sealed interface FeedbackResult {
    data object Cancelled : FeedbackResult
    data class Submitted(val submission: FeedbackSubmission) : FeedbackResult
    data class Failed(val code: String, val message: String, val retryable: Boolean = false) : FeedbackResult
}
